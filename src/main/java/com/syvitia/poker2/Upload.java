/*
 * Uploads a profile image as Base64 text and reports the outcome to the game as a
 * MsgLocSetHeadIconRet message with id 309, with result true or false. The HTTP post runs
 * synchronously on the calling thread, which UploadIcon supplies as a new background thread.
 */
package com.syvitia.poker2;

import android.net.Uri;

import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.NetTool;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.poker2.utils.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Upload
{
	public static void readyUpLoad(byte[] imageByte){
		try
		{		
			// Base64 output can contain '+', '/' and '=', so it is URI-encoded before it goes into
			// a form parameter.
			String fromFile = new String(Base64.encode(imageByte));	
			String result = Uri.encode(fromFile); 	
			
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("access_key", HandlerRole.getInstance().getAccessToken());
			paramMap.put("image_data", result);

			uploadFile("https://cgi.example/public/SetMyPhoto",paramMap ,new UploadFileListener() { 
				@Override 
				public void onError(int nError) { 
					Client.MsgLocSetHeadIconRet.Builder builder = Client.MsgLocSetHeadIconRet.newBuilder();
					builder.setResult(false);
					Client.MsgLocSetHeadIconRet response = builder.build();
					MsgMgr.getInstance().sendMessage(new ProtocolMsg(309,response));
				}				

				@Override 
				public void onComplete() { 
				        Client.MsgLocSetHeadIconRet.Builder builder = Client.MsgLocSetHeadIconRet.newBuilder();
				        builder.setResult(true);
				        Client.MsgLocSetHeadIconRet response = builder.build();
				        MsgMgr.getInstance().sendMessage(new ProtocolMsg(309,response));
				} 
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public interface UploadFileListener { 
		public void onError(int nErrorCode); 	
		public void onComplete(); 
	} 

	/**
	 * Expects a JSON body whose result."0".return field holds a number. A value of 0 means failure
	 * and passes the top-level errCode to onError; any other value means success.
	 */
	public static void uploadFile(String actionUrl, Map<String, String> paramMap, UploadFileListener listener) { 		
		String result = NetTool.httpPost(actionUrl, paramMap);
	
		try  
	    {  
			JSONObject jsonParent = new JSONObject(result);
			
			JSONObject json = jsonParent.getJSONObject("result").getJSONObject("0");
			int ref = Integer.valueOf(json.getString("return"));
			
			if(ref == 0)
			{
				int errcode = jsonParent.getInt("errCode");
				if(listener != null)
				{
					listener.onError(errcode);
				}
			}
			else
			{
				if(listener != null)
				{
					listener.onComplete();
				}
			}
	    } 
	    catch(Exception ex)  
	    {
			// Network or parse failures, including a missing field or a non-numeric return, are
			// reported as error code 999.
			ex.printStackTrace();
			if(listener != null)
			{
				listener.onError(999);
			}
	    }
	} 
}
