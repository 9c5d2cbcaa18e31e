/*
 * Handles the role-info message (189), which carries account data, and uses it to start
 * account-bound services. Unlike the other handlers, registration happens in initialize rather
 * than in the constructor, so initialize must run first. onRoleInfo stores the access token and
 * id, passes payment data to billing, initializes push handling, notifies HandlerMisc, and then
 * configures the SDK with a delegate that reports the id. Both getters return null until a
 * role-info message has been processed.
 */
package com.syvitia.poker2;

import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import java.io.IOException;

public class HandlerRole extends IMsgHandler{
	private static HandlerRole s_Instance = new HandlerRole();
	private String m_accessToken;
	private String m_iggId;
	private GameActivity 	m_Activity;
	
	public static HandlerRole getInstance(){
		return s_Instance;
	}
	public boolean initialize(GameActivity activity){
		m_Activity = activity;
		MsgMgr.getInstance().registerMessage(189, this, "onRoleInfo");
		return true;
	}
	
	public void onRoleInfo(int messageID, RawDataInputStream dataReader) throws IOException{
		try {
			Client.MsgLocRoleInfo msgRoleInfo = Client.MsgLocRoleInfo.parseFrom(dataReader.getData());
			if(msgRoleInfo != null){
				m_accessToken = msgRoleInfo.getAccessToken();
				// The numeric id becomes a decimal string, so 12345 becomes "12345".
				m_iggId = Long.toString(msgRoleInfo.getIggId());
				
				// Billing takes its game id from the message, while the SDK setup below takes its
				// game id from HandlerMisc.
				HandlerBilling.getInstance().updateIggPayment(msgRoleInfo.getGameId(), m_iggId, msgRoleInfo.getAndroidPaymentKey());
				
				HandlerGcm.getInstance().initialize(m_Activity);
				HandlerMisc.getInstance().onRoleInit(m_iggId);
				
				initIggsdk(m_iggId,HandlerMisc.getInstance().getGameId());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	     
	}
	
	public String getAccessToken(){
		return m_accessToken;
	}
	
	public String getIggId(){
		return m_iggId;
	}
	
	/**
	 * Passed to SDK initialization; its finish callback does nothing.
	 */
	public class InitFinish implements IGGSDK.IGGSDKinitFinishListener{
		@Override
		public void finish() {
		}
	}
	
	/**
	 * A new delegate is built on each call, and the game id and application are set before
	 * initialize is called.
	 */
	private void initIggsdk(String iggId,String gameId) {
		GameDelegate gameDelegate = new GameDelegate();
		gameDelegate.iggid = iggId;
    	IGGSDK.sharedInstance().setGameDelegate(gameDelegate);

	  	IGGSDK.sharedInstance().setGameId(gameId);

    	IGGSDK.sharedInstance().setApplication(m_Activity.getApplication());

    	IGGSDK.sharedInstance().initialize(new InitFinish());
    }
	
	public class GameDelegate implements IGGGameDelegate{
    	public String iggid;

		@Override
		public IGGCharacter getCharacter() {
			// Only the character id is filled in; the name and level are empty strings, and the
			// server id below is empty as well.
			IGGCharacter igcChar = new IGGCharacter();
			igcChar.setCharId(iggid);
			igcChar.setCharName("");
			igcChar.setLevel("");
			return igcChar;
		}

		@Override
		public IGGServerInfo getServerInfo() {
			IGGServerInfo info = new IGGServerInfo();
			info.setServerId("");
			return info;
		}
	}
}
