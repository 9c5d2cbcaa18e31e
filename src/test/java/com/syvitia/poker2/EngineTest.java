/*
 * Checks the link between Android and the engine, whose calls appear as lines in the "libgame"
 * log. findViews takes the edit text and GL view from the content root and waits for "resume". The
 * tests then drive the renderer, touches, keys, the text field and message 110, and compare the
 * log's tail with awaitLog. startsTheApp starts the activity again twice to check start-up values,
 * the shortcut broadcast and the registered handlers.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.syvitia.engine.platform.AppEntry;
import com.syvitia.engine.platform.GameRenderer;
import com.syvitia.engine.platform.MainEditText;
import com.syvitia.engine.platform.OpenGLES2View;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineTest extends AppTestBase {
	private OpenGLES2View view;
	private MainEditText edit;
	private final PointerProperties[] props = {new PointerProperties(), new PointerProperties()};
	private final PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};

	@Before
	public void findViews() throws Exception {
		// Assumes the first child of the content root holds the edit text at index 0 and the GL
		// view at index 1. Reordering them breaks these casts.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		edit = (MainEditText) root.getChildAt(0);
		view = (OpenGLES2View) root.getChildAt(1);
		// Every test starts with "resume" as the last engine line, and the awaitLog tails below
		// rely on that.
		awaitLog("resume");
	}

	@Test
	public void startsTheApp() throws Exception {
		AccountManager accounts = AccountManager.get(activity.getApplication());
		shadowOf(accounts).addAccount(new Account("a@x", "com.google"));
		shadowOf(accounts).addAccount(new Account("b@y", "com.google"));
		// Start-up runs three times in all, yet the check below expects exactly one shortcut
		// broadcast.
		restart();
		restart();
		assertEquals("robolectric", SystemUtil.getDeviceModel());
		assertEquals("1.0", SystemUtil.getVersionName());
		assertEquals("en", SystemUtil.getLanguage());
		assertEquals(activity.getPackageName(), SystemUtil.getPackageName());
		assertTrue(new File(SystemUtil.getDumpFilePath()).isDirectory());
		// Accounts of type com.google are joined by "|" in the order they were added.
		assertEquals("a@x|b@y", SystemUtil.getAccounts());
		List<Intent> asks = new ArrayList<Intent>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				asks.add(intent);
			}
		}
		assertEquals(1, asks.size());
		Intent launch = asks.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Poker2.class.getName(), launch.getComponent().getClassName());
		// Reads MsgMgr's private handler table by reflection, so renaming m_handlers breaks this
		// test.
		Field handlers = MsgMgr.class.getDeclaredField("m_handlers");
		handlers.setAccessible(true);
		SparseArray<?> registered = (SparseArray<?>) handlers.get(MsgMgr.getInstance());
		// Each listed message id must have a handler registered during start-up.
		for (int id : new int[] {110, 113, 123, 136, 139, 185, 189, 300, 301, 303, 305, 308, 310, 311, 314, 315, 316, 317, 318, 319, 321, 324}) {
			assertTrue("message " + id, registered.indexOfKey(id) >= 0);
		}
		assertTrue(view.isFocused());
	}

	@Test
	public void runsFramesAndLifeCycle() throws Exception {
		// The renderer callbacks are called directly with null GL arguments; only the engine log
		// shows their effect.
		GameRenderer renderer = view.mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 100, 200);
		renderer.onDrawFrame(null);
		// The sleep makes the second frame's step at least 30 ms. Its line is "step " plus
		// milliseconds, parsed from index 5.
		Thread.sleep(30);
		renderer.onDrawFrame(null);
		List<String> log = engineLog();
		String step = log.get(log.size() - 1);
		long ms = Long.parseLong(step.substring(5));
		assertTrue(step, ms >= 30 && ms < 10000);
		controller.pause();
		controller.resume();
		awaitLog("pause", "resume");
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 200, 100);
		renderer.onDrawFrame(null);
		// The first frame after a resize, and the first after resume, log "step 0". A second
		// onSurfaceCreated logs "reload" rather than "initialize".
		awaitLog("resume", "initialize 100 200", "resize 100 200", "step 0", step, "pause", "resume", "step 0", "reload", "resize 200 100", "step 0");
	}

	@Test
	public void passesTouchesAndKeys() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Pointer ids 3 and 7 sit at (10,20) and (30,40).
			props[i].id = 3 + 4 * i;
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		touch(MotionEvent.ACTION_DOWN, 1);
		// 0x0105 is ACTION_POINTER_DOWN with pointer index 1 in the high byte, and 0x0106 is the
		// matching pointer up. So only pointer 7 begins and ends on those lines.
		touch(0x0105, 2);
		coords[1].x = 35;
		touch(MotionEvent.ACTION_MOVE, 2);
		touch(0x0106, 2);
		touch(MotionEvent.ACTION_UP, 1);
		// Move and cancel report all pointers on one line, as id:x:y pairs.
		touch(MotionEvent.ACTION_CANCEL, 2);
		view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// The expected tail has no line for KEYCODE_A, but it has one for key 82.
		view.onKeyDown(82, new KeyEvent(KeyEvent.ACTION_DOWN, 82));
		// back pressed while the edit text has focus goes to the GL view
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitLog("resume", "touchesBegin 3 10.0 20.0", "touchesBegin 7 30.0 40.0", "touchesMove 3:10.0:20.0 7:35.0:40.0",
				"touchesEnd 7 35.0 40.0", "touchesEnd 3 10.0 20.0", "touchesCancel 3:10.0:20.0 7:35.0:40.0", "keyDown 82", "keyDown 4");
	}

	@Test
	public void editsText() throws Exception {
		// Text inserted before the keyboard opens shows up in the edit field once the UI thread
		// runs.
		AppEntry.insertText("ab");
		OpenGLES2View.openIMEKeyboard();
		idle();
		assertEquals("ab", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
		assertEquals(60, edit.getMinHeight());
		edit.append("cd");
		// Trace: "abcd" minus index 3 gives "abc" and one deleteBackward. Replacing the first
		// character gives "xbc", logged as three deleteBackward calls and then insertText of the
		// whole "xbc".
		edit.getText().delete(3, 4);
		edit.getText().replace(0, 1, "x");
		awaitLog("insertText cd", "deleteBackward", "deleteBackward", "deleteBackward", "deleteBackward", "insertText xbc");
		assertEquals("xbc", AppEntry.getContentText());
		// After IME_ACTION_DONE the min height falls from 60 to 0. Typing "z" afterwards is
		// expected to log getContentText rather than insertText.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(0, edit.getMinHeight());
		edit.append("z");
		view.onKeyDown(82, new KeyEvent(KeyEvent.ACTION_DOWN, 82));
		awaitLog("getContentText", "keyDown 82");
	}

	@Test
	public void keepsGameId() {
		// Message 110 carries the game id that HandlerMisc keeps.
		deliver(110, Client.MsgLocSyncGameData.newBuilder().setGameid("g7").build());
		assertEquals("g7", HandlerMisc.getInstance().getGameId());
	}

	private void touch(int action, int count) {
		// Builds an event from the shared arrays using the first count pointers, so count 1 uses
		// only pointer id 3.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// Android starts a new process: Initializer runs both phases again
	private void restart() throws Exception {
		// Clearing m_initialized by reflection makes the next activity run all of start-up again.
		Field initialized = Initializer.class.getDeclaredField("m_initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(Initializer.getInstance(), false);
		Robolectric.buildActivity(Poker2.class).setup();
	}

	/** Waits for the GL thread until the engine log ends with these lines. */
	private void awaitLog(String... tail) throws InterruptedException {
		List<String> want = Arrays.asList(tail);
		// Polls up to 101 times, 50 ms apart (about 5 s). It then fails through assertEquals,
		// which shows the actual tail.
		for (int i = 0; ; i++) {
			List<String> log = engineLog();
			List<String> end = log.subList(Math.max(0, log.size() - want.size()), log.size());
			if (end.equals(want) || i == 100) {
				assertEquals(want, end);
				return;
			}
			Thread.sleep(50);
		}
	}
}
