package com.syvitia.engine.platform.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.syvitia.engine.platform.utils.RawDataInputStream;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The bridge between the engine and the handlers. The engine hands each message to
 * onEngineMessage as an id and bytes; the method registered for that id runs on the UI thread.
 * Messages sent to the engine, from any thread, wait in order until the engine takes them with
 * takeMessage.
 */
public class MsgMgr {
	public static final String TAG = "MsgMgr";
	private static MsgMgr s_instance = new MsgMgr();

	private final SparseArray<Entry> m_handlers = new SparseArray<Entry>();
	private final ConcurrentLinkedQueue<ProtocolMsg> m_outMessages = new ConcurrentLinkedQueue<ProtocolMsg>();
	private Handler m_uiHandler = null;

	public static MsgMgr getInstance() {
		return s_instance;
	}

	public boolean initialize() {
		m_uiHandler = new Handler(Looper.getMainLooper());
		return true;
	}

	/**
	 * Works before initialize. Registering an id again replaces the earlier handler.
	 */
	public void registerMessage(int msgId, IMsgHandler handler, String methodName) {
		try {
			Method method = handler.getClass().getMethod(methodName, int.class, RawDataInputStream.class);
			synchronized (m_handlers) {
				m_handlers.put(msgId, new Entry(handler, method));
			}
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "no handler method " + methodName + " for message " + msgId);
		}
	}

	public void sendMessage(ProtocolMsg msg) {
		m_outMessages.add(msg);
	}

	/**
	 * The engine takes the next message sent to it, or null when none waits.
	 */
	public ProtocolMsg takeMessage() {
		return m_outMessages.poll();
	}

	/**
	 * The engine delivers a message; an id with no handler is dropped.
	 */
	public void onEngineMessage(final int msgId, final byte[] data) {
		final Entry entry;
		synchronized (m_handlers) {
			entry = m_handlers.get(msgId);
		}
		if (entry == null || m_uiHandler == null) {
			Log.e(TAG, "message not handled: " + msgId);
			return;
		}
		m_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					entry.method.invoke(entry.handler, msgId, new RawDataInputStream(data));
				} catch (Exception e) {
					Log.e(TAG, "message " + msgId + " failed", e);
				}
			}
		});
	}

	private static class Entry {
		final IMsgHandler handler;
		final Method method;

		Entry(IMsgHandler handler, Method method) {
			this.handler = handler;
			this.method = method;
		}
	}
}
