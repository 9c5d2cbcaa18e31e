/*
 * Links the voice-chat recorder and player to local messages. The constructor registers start
 * (301), stop (303) and play (305); replies go out as 302 (start result), 304 (stop result), 306
 * (playback finished) and 307 (saved file). Start asks for the record-audio permission and then
 * prepares the shared AudioManager, which is created lazily; its prepared callback sets
 * m_bPrepared and sends the start reply. Stop cancels or releases the recorder only once
 * m_bPrepared is set. initialize must receive a Poker2 activity before any message arrives.
 */
package com.syvitia.poker2;

import android.media.MediaPlayer;
import android.util.Log;

import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.FileUtil;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.libmsg.localmsg.Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HandlerRecorder extends IMsgHandler {
	public final static String TAG = "HandlerRecorder";
	private static HandlerRecorder s_Instance = new HandlerRecorder();
	private AudioManager 	mAudioManager;
	private	Poker2			m_Activity = null;
	/**
	 * The latest play request, kept for the permission callback; a second request made before that
	 * callback runs overwrites both values.
	 */
	private String			m_currPlayFile = null;
	private boolean			m_bPlay = false;
	/**
	 * Cleared when a start begins and set by the prepared callback, whatever its result; it gates
	 * the cancel and release calls in onStopRecorder.
	 */
	private boolean			m_bPrepared = false;
	
	public HandlerRecorder(){
		MsgMgr.getInstance().registerMessage(301, this, "onStartRecorder");
		MsgMgr.getInstance().registerMessage(303, this, "onStopRecorder");
		MsgMgr.getInstance().registerMessage(305, this, "onPlayRecorder");
	}
	
	public static HandlerRecorder getInstance(){
		return s_Instance;
	}
	
	public boolean initialize(GameActivity activity){
		// The cast throws ClassCastException if the activity is not a Poker2.
		m_Activity = (Poker2)activity;
		return true;
	}
	
	/**
	 * Uses the record-audio permission request. If permission is denied, no start response is sent.
	 */
	public void onStartRecorder(int messageID, RawDataInputStream dataReader)
	{
		m_Activity.requestPermissionsIfNeed(Poker2.REQUEST_CODE_PERMISSION_RECORD_AUDIO, new Poker2.PermissionRequestHandler() {
			@Override
			public void onRequestPermissionsResult(boolean bResult) {
				if (bResult) {
					initAudioManager();
					// Reset before preparing, so a stop that arrives before preparation finishes
					// skips cancel and release but still replies.
					m_bPrepared = false;
					mAudioManager.prepareAudio();
				}
			}
		});
	}
	
	public void onStopRecorder(int messageID, RawDataInputStream dataReader) throws IOException
	{
		Client.MsgLocRecorderStopReq msg = Client.MsgLocRecorderStopReq.parseFrom(dataReader.getData());
		if (msg != null) {
			Client.MsgLocRecorderStopResp.RESULT_STOP ret;
			
			// A cancelled stop reports RESULT_FAILED and a normal stop RESULT_SUCCESS; the file in
			// the reply is echoed from the request.
			if (msg.getCancel()) {
				ret = Client.MsgLocRecorderStopResp.RESULT_STOP.RESULT_FAILED;
			} else {
				ret = Client.MsgLocRecorderStopResp.RESULT_STOP.RESULT_SUCCESS;
			}
			
			Client.MsgLocRecorderStopResp.Builder builder = Client.MsgLocRecorderStopResp.newBuilder();
			builder.setResult(ret);
			builder.setStrFile(msg.getStrFile());
			
			Client.MsgLocRecorderStopResp msgRet = builder.build();
			
			// Exceptions from cancel or release are swallowed so that reply 304 is always sent for
			// a parsed request.
			try {
				if (msg.getCancel()) {
					if (mAudioManager != null && m_bPrepared) {
						mAudioManager.cancel();
					}
					
				} else {
					if (mAudioManager != null && m_bPrepared) {
						mAudioManager.release();
					}
				}
			} catch (Exception e) {
			}
			
			MsgMgr.getInstance().sendMessage(new ProtocolMsg(304, msgRet));
		}
	}
	
	private void initAudioManager() {
		if (mAudioManager == null) {
			// The recordings directory is the external path with "chat" appended directly, with no
			// separator added.
			String dir = FileUtil.getExternalPath() + "chat";
			
			mAudioManager = AudioManager.getInstance();
			mAudioManager.setDir(dir);
			
			// The listener is attached only when the manager is first created, so later calls
			// reuse it.
			mAudioManager.setOnAudioStateListener(new AudioManager.AudioStateListener() {
				@Override
				public void wellPrepared(boolean bResult, String strFile) {
					m_bPrepared = true;
					
					Client.MsgLocRecorderStartResp.Builder builder = Client.MsgLocRecorderStartResp.newBuilder();
					builder.setResult(bResult ? Client.MsgLocRecorderStartResp.RESULT_START.RESULT_SUCCESS : Client.MsgLocRecorderStartResp.RESULT_START.RESULT_FAILED);
					builder.setStrFile(strFile);
					
					Client.MsgLocRecorderStartResp msg = builder.build();
					MsgMgr.getInstance().sendMessage(new ProtocolMsg(302, msg));
				}
			});
		}
	}
	
	public void 	onPlayRecorder(int messageID, RawDataInputStream dataReader) throws IOException
	{
		Client.MsgLocRecorderPlayReq msg = Client.MsgLocRecorderPlayReq.parseFrom(dataReader.getData());
		if (msg != null) {
			m_currPlayFile = msg.getStrFile();
			m_bPlay = msg.getBPlay();
			
			// The permission result is not checked here, so playback or release runs whether or
			// not access was granted.
			m_Activity.requestPermissionsIfNeed(Poker2.REQUEST_CODE_PERMISSION_RECORD_AUDIO, new Poker2.PermissionRequestHandler() {
				@Override
				public void onRequestPermissionsResult(boolean bResult) {
					final String strFile = m_currPlayFile;
					
					initAudioManager();
					
					if (m_bPlay) {
						MediaManager.playSound(strFile, new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								Client.MsgLocRecorderPlayResp.Builder builder = Client.MsgLocRecorderPlayResp.newBuilder();
								builder.setStrFile(strFile);
								
								Client.MsgLocRecorderPlayResp msg = builder.build();
								MsgMgr.getInstance().sendMessage(new ProtocolMsg(306, msg));
							}
						});
					} else {
						// A request with bPlay false releases the player and sends no reply.
						MediaManager.release();
					}
				}
			});
		}
	}
	
	/**
	 * Writes the bytes to a fresh AudioManager file, replacing any existing one, then sends 307
	 * with the duration and absolute path. On an IOException the stack trace is printed and no
	 * reply is sent.
	 */
	public void saveFile(final byte[] bytes, final float duration)
	{
		initAudioManager();
		File file = AudioManager.getInstance().createNewFile();
		if(file.exists()){
			file.delete();
		}
		
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				// Closing in finally frees the stream even when the write fails; the exception
				// then skips the reply.
				out.close();
			}
			
			Client.MsgLocRecordSaveResp.Builder builder = Client.MsgLocRecordSaveResp.newBuilder();
			builder.setDuration(duration);
			builder.setStrFile(file.getAbsolutePath());
			
			Client.MsgLocRecordSaveResp msg = builder.build();
			
			MsgMgr.getInstance().sendMessage(new ProtocolMsg(307, msg));
			
			Log.d(TAG, "save file success, file = " + file.getAbsolutePath());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the absolute path of a new recording file and deletes any existing file at that
	 * path; the file itself is not created here.
	 */
	public String createNewFileName() {
		initAudioManager();
		File file = AudioManager.getInstance().createNewFile();
		if(file.exists()){
			file.delete();
		}
		
		String strFile = file.getAbsolutePath();
		
		Log.d(TAG, "createNewFileName:" + strFile);
		
		return strFile;
	}
}
