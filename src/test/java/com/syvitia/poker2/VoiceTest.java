/*
 * Exercises voice recording and playback through engine messages: 301 starts recording and 302
 * answers it, 303 stops or cancels with a 304 answer, 305 plays with a 306 answer, and 307 reports
 * a saved clip. start sends 301 and idles; record also parses the count-th 302 answer; stop sends
 * 303 and parses the 304 answer; play sends 305 and advances the main looper 2 s. Recording needs
 * both PERMS.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.libmsg.localmsg.Client;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class VoiceTest extends AppTestBase {
	/**
	 * Storage and microphone permissions, in the order the permission result below lists them.
	 */
	private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

	private void start() {
		MsgMgr.getInstance().onEngineMessage(301, new byte[0]);
		idle();
	}

	private Client.MsgLocRecorderStartResp record(int count) throws Exception {
		start();
		return Client.MsgLocRecorderStartResp.parseFrom(waitFor(302, count));
	}

	private Client.MsgLocRecorderStopResp stop(boolean cancel, String file, int count) throws Exception {
		deliver(303, Client.MsgLocRecorderStopReq.newBuilder().setCancel(cancel).setStrFile(file).build());
		return Client.MsgLocRecorderStopResp.parseFrom(waitFor(304, count));
	}

	private void play(String file, boolean play) {
		deliver(305, Client.MsgLocRecorderPlayReq.newBuilder().setStrFile(file).setBPlay(play).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void recordStopAndCancel() throws Exception {
		start();
		// With no permissions granted, starting asks for them under request code 103; denying both
		// leaves 302 unanswered.
		assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(103, PERMS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(answers(302).isEmpty());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		Client.MsgLocRecorderStartResp started = record(1);
		assertEquals(Client.MsgLocRecorderStartResp.RESULT_START.RESULT_SUCCESS, started.getResult());
		// Recordings go into a directory named chat.
		assertEquals("chat", new File(started.getStrFile()).getParentFile().getName());
		Client.MsgLocRecorderStopResp stopped = stop(false, started.getStrFile(), 1);
		assertEquals(Client.MsgLocRecorderStopResp.RESULT_STOP.RESULT_SUCCESS, stopped.getResult());
		assertEquals(started.getStrFile(), stopped.getStrFile());
		String file = record(2).getStrFile();
		assertNotEquals(started.getStrFile(), file);
		// Two bytes are written so the file exists before the cancel, which shows that cancelling
		// deletes it.
		Files.write(new File(file).toPath(), new byte[] {1, 2});
		Client.MsgLocRecorderStopResp cancelled = stop(true, file, 2);
		// A cancel answers RESULT_FAILED but still names the file.
		assertEquals(Client.MsgLocRecorderStopResp.RESULT_STOP.RESULT_FAILED, cancelled.getResult());
		assertEquals(file, cancelled.getStrFile());
		assertFalse(new File(file).exists());
	}

	@Test
	public void saveAndPlay() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		byte[] voice = {3, 4, 5};
		// saveFile writes the bytes to a new file and answers 307 with the given duration, 2.5.
		HandlerRecorder.getInstance().saveFile(voice, 2.5f);
		Client.MsgLocRecordSaveResp saved = Client.MsgLocRecordSaveResp.parseFrom(waitFor(307));
		assertEquals(2.5f, saved.getDuration(), 0);
		assertArrayEquals(voice, Files.readAllBytes(new File(saved.getStrFile()).toPath()));
		// createNewFileName only picks a fresh name in the same directory; it creates no file.
		String name = HandlerRecorder.getInstance().createNewFileName();
		assertNotEquals(saved.getStrFile(), name);
		assertEquals(new File(saved.getStrFile()).getParent(), new File(name).getParent());
		assertFalse(new File(name).exists());
		// ShadowMediaPlayer needs media info for the data source, here 1000 ms long, to prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getStrFile()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play(saved.getStrFile(), true);
		assertEquals(saved.getStrFile(), Client.MsgLocRecorderPlayResp.parseFrom(waitFor(306)).getStrFile());
		// A second play request for the same file, followed by a stop, adds no 306 answer, so only
		// one is counted.
		deliver(305, Client.MsgLocRecorderPlayReq.newBuilder().setStrFile(saved.getStrFile()).setBPlay(true).build());
		play(saved.getStrFile(), false);
		assertEquals(1, answers(306).size());
	}
}
