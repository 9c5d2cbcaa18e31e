/*
 * Downloads files over HTTP on a background thread, one queued request at a time, and reports each
 * step through the message manager. startRequest appends to a lock-guarded queue and starts a
 * worker when none is running. The worker polls until the queue is empty, then clears its own
 * running state and exits. Each request produces a start message, then progress messages, then
 * success or failure, followed by a response carrying the request id.
 */
package com.syvitia.engine.platform.loader;

import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.MsgPB.Network;
import com.syvitia.engine.platform.network.ProtocolMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class NativeLoader {
	private static HandlerNativeLoader s_instance = new HandlerNativeLoader();
	private volatile Thread         m_downloadThread;
	private LinkedList<Request> m_lRequests = new LinkedList<Request>();
	private volatile boolean        m_bRunning = false;
	
	public static HandlerNativeLoader getInstance(){
		return s_instance;
	}
	
	public void stopDownloading() {
		// Reads the volatile field once, so the worker clearing it concurrently cannot make the
		// join target null.
		Thread thread = m_downloadThread;
		if (thread != null) {
			try {
				m_bRunning = false;
				thread.join();
				m_downloadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (m_lRequests) {
				m_lRequests.clear();
			}
		}
	}
	
	public void startRequest(Request request){
		synchronized (m_lRequests) {
			m_lRequests.addLast(request);
		}
		downloadNextRequest();
	}

	private void downloadNextRequest(){
		synchronized (m_lRequests) {
			if(m_lRequests.size() == 0){
				return;
			}
		}
		
		// A new worker is created only when no worker is recorded as running. Otherwise the
		// running worker picks up the new request on its next poll.
		if(!m_bRunning && m_downloadThread == null){
			m_downloadThread = new Thread() {
				@Override
				public void run() {
					while(m_bRunning){
						Request req = null;
						synchronized (m_lRequests) {
							if(m_lRequests.size() == 0){
								m_bRunning = false;
								m_downloadThread = null;
								break;
							}
							req = m_lRequests.poll();
						}
						
						if(req != null){
							URL url = null;
							HttpURLConnection conn = null;
							InputStream input = null;
							OutputStream output = null;
							
							try {
								sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
										req.url, Network.MsgLocFileLoader.STATE.LOADING_START, 0, -1);
								
								url = new URL(req.url);
								conn = (HttpURLConnection) url.openConnection();
								conn.connect();
								
								if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
									sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
											req.url, Network.MsgLocFileLoader.STATE.LOADING_FAILED, 0, -1);
									sendResponseMsg(req.requestId);
									// continue still runs the finally block below, so the
									// connection and streams are closed before the next request
									// starts.
									continue;
								}

								int nTotalSize = conn.getContentLength();
								// getContentLength returns -1 when the server sends no length.
								// Without a total, the completeness check further down cannot be
								// made, so the request fails and reports that value as its total.
								if (nTotalSize < 0) {
									sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
											req.url, Network.MsgLocFileLoader.STATE.LOADING_FAILED, 0, nTotalSize);
									sendResponseMsg(req.requestId);
									continue;
								}
								
								input = conn.getInputStream();
								File file = new File(req.localFileFullPath);
								File fileDir = file.getParentFile();
								// mkdirs returns false when the directory already exists, so
								// isDirectory decides whether that false is an error. A path with
								// no parent also fails.
								if (fileDir == null || (!fileDir.mkdirs() && !fileDir.isDirectory())) {
									sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
											req.url, Network.MsgLocFileLoader.STATE.LOADING_FAILED, 0, -1);
									sendResponseMsg(req.requestId);
									continue;
								}
							
								output = new FileOutputStream(req.localFileFullPath, false);
								byte data[] = new byte[4096];
								int nReadSize = 0;
								int nDownloadSize = 0;
								// Checking the running flag on every chunk lets stopDownloading
								// end a transfer midway. The short byte count then fails the check
								// below.
								while(m_bRunning){
									nReadSize = input.read(data);
									if(nReadSize == -1){
										break;
									}

									if(nReadSize > 0){
										output.write(data, 0, nReadSize);
										nDownloadSize += nReadSize;
										// Example: for a 10000-byte body read through this
										// 4096-byte buffer, progress could report 4096, 8192, then
										// 10000. read may also return fewer bytes per call, which
										// gives more messages.
										sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
												req.url, Network.MsgLocFileLoader.STATE.LOADING_PROGRESS, nDownloadSize, nTotalSize);
									}else {
										Thread.sleep(100);
									}
								}
								
								// A stopped or truncated transfer leaves the partial file on disk
								// and is reported as failed, with the bytes actually written.
								if(nDownloadSize != nTotalSize){
									sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
											req.url, Network.MsgLocFileLoader.STATE.LOADING_FAILED, nDownloadSize, nTotalSize);
									sendResponseMsg(req.requestId);
									continue;
								}
								
								sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
										req.url, Network.MsgLocFileLoader.STATE.LOADING_SUCCESS, nDownloadSize, nTotalSize);
								sendResponseMsg(req.requestId);
								
							} catch (Exception e) {
								sendLoadingMsg(req.loaderId, req.localFileRelativePath, req.localFileFullPath, 
										req.url, Network.MsgLocFileLoader.STATE.LOADING_FAILED, 0, -1);
								sendResponseMsg(req.requestId);
							} finally {
								if (output != null) {
									try {
										output.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (input != null) {
									try {
										input.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (conn != null) {
									try {
										conn.disconnect();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					// Clears the shared state only if no newer worker has replaced this one, so a
					// worker started later is not marked as stopped.
					if (m_downloadThread == this) {
						m_bRunning = false;
						m_downloadThread = null;
					}
				}
			}; 	
			m_bRunning = true;
			m_downloadThread.start();
		}
	}

	/**
	 * Sent after every finished request, whether it succeeded or failed, carrying only the request
	 * id.
	 */
	private void sendResponseMsg(int requestId) {
		Network.MsgLocNativeFileLoaderResponse.Builder res = Network.MsgLocNativeFileLoaderResponse.newBuilder();
		res.setRequestId(requestId);
		Network.MsgLocNativeFileLoaderResponse resp = res.build();

		MsgMgr.getInstance().sendMessage(
				new ProtocolMsg(114, resp));
	}

	private void sendLoadingMsg(int loaderId, String localFileRelativePath, String localFileFullPath, String url,
								Network.MsgLocFileLoader.STATE state, int nFileSize, int nTotalSize) {
		Network.MsgLocFileLoader.Builder res = Network.MsgLocFileLoader.newBuilder();
		res.setLoaderId(loaderId);
		res.setLocalFileRelativePath(localFileRelativePath);
		res.setLocalFileFullPath(localFileFullPath);
		res.setUrl(url);
		res.setLoadingState(state);
		res.setCurlResultCode(0);
		res.setDownloadSize(nFileSize);
		res.setTotalSize(nTotalSize);
		
		Network.MsgLocFileLoader resp = res.build();
		MsgMgr.getInstance().sendMessage(
				new ProtocolMsg(111, resp));
	}
	
	/**
	 * The fields are package-private and are filled in by HandlerNativeLoader from the parsed
	 * request.
	 */
	public static class Request {
		int requestId;
		int loaderId;
		String localFileRelativePath;
		String url;
		String localFileFullPath;
	}
}
