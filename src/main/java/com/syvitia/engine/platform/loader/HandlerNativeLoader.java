/*
 * Receives file-download requests from the message manager and passes each one to a NativeLoader
 * chosen by its loader id, creating that loader on first use. initialize must run first so that
 * messages with id 113 reach onNativeLoaderRequest. stopDownloading halts every loader created so
 * far.
 */
package com.syvitia.engine.platform.loader;

import android.util.SparseArray;

import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.MsgPB.Network;
import com.syvitia.engine.platform.utils.RawDataInputStream;

import java.io.IOException;

public class HandlerNativeLoader extends IMsgHandler{
	private static HandlerNativeLoader s_instance = new HandlerNativeLoader();

	private SparseArray<NativeLoader> m_Loaders = new SparseArray<NativeLoader>();
	
	public static HandlerNativeLoader getInstance(){
		return s_instance;
	}
	
	public boolean initialize() {
		MsgMgr.getInstance().registerMessage(113, this, "onNativeLoaderRequest");
		return true;
	}
	
	public void stopDownloading() {
		for(int i=0; i<m_Loaders.size(); i++){
			int key = m_Loaders.keyAt(i);
			NativeLoader loader = m_Loaders.get(key);
			if(loader != null){
				loader.stopDownloading();
			}
		}
	}
	
	/**
	 * Parses the protobuf payload, copies its fields into a Request and queues it. A parse failure
	 * is printed and the message is dropped, so no response is sent for it.
	 */
	public void onNativeLoaderRequest(int msgId, RawDataInputStream data) throws IOException{
		try {
			Network.MsgLocNativeFileLoaderRequest request = Network.MsgLocNativeFileLoaderRequest.parseFrom(data.getData());
			if(request != null){
				NativeLoader.Request info = new NativeLoader.Request();
				info.requestId = request.getRequestId();
				info.loaderId = request.getLoaderId();
				info.localFileRelativePath = request.getLocalFileRelativePath();  
				info.url = request.getUrl(); 
				info.localFileFullPath = request.getLocalFileFullPath(); 
				
				// Requests with the same loaderId share one queue and worker thread, while
				// distinct ids download in parallel.
				NativeLoader loader = m_Loaders.get(info.loaderId);
				if(loader == null){
					loader = new NativeLoader();
					m_Loaders.put(info.loaderId, loader);
				}
				
				loader.startRequest(info);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
