package com.syvitia.poker2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts Poker2 as Android does and plays the engine: delivers messages through MsgMgr and
 * collects what the app sends back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<Poker2> controller;
	protected Poker2 activity;
	protected HttpServer server;
	private static volatile String s_httpsBase;
	private final List<ProtocolMsg> received = new ArrayList<ProtocolMsg>();

	@Before
	public void startApp() {
		while (MsgMgr.getInstance().takeMessage() != null) {
		}
		controller = Robolectric.buildActivity(Poker2.class).setup();
		activity = controller.get();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The engine hands a message in; the handler runs on the UI thread. */
	protected void deliver(int id, MessageLite msg) {
		MsgMgr.getInstance().onEngineMessage(id, msg.toByteArray());
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every message sent to the engine with this id so far, in order. */
	protected List<byte[]> answers(int id) {
		for (ProtocolMsg msg; (msg = MsgMgr.getInstance().takeMessage()) != null; ) {
			received.add(msg);
		}
		List<byte[]> out = new ArrayList<byte[]>();
		for (ProtocolMsg msg : received) {
			if (msg.getId() == id) {
				out.add(msg.getData());
			}
		}
		return out;
	}

	/** Waits (worker threads, tasks, the UI thread) for the count-th answer with this id. */
	protected byte[] waitFor(int id, int count) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			List<byte[]> list = answers(id);
			if (list.size() >= count) {
				return list.get(count - 1);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer " + id);
	}

	protected byte[] waitFor(int id) throws InterruptedException {
		return waitFor(id, 1);
	}

	/** What reached the engine stand-in, one line a call. */
	protected List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** A local HTTP server with one handler at the root. */
	protected String startServer(com.sun.net.httpserver.HttpHandler handler) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The app's fixed https servers answer from this local server instead (one factory a JVM). */
	protected static void routeHttps(String localBase) {
		if (s_httpsBase == null) {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL(s_httpsBase + u.getFile()).openConnection();
				}
			});
		}
		s_httpsBase = localBase;
	}
}
