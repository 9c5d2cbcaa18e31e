/*
 * Launches the Poker2 activity through its full start-up and prints the values SystemUtil reports.
 * It then sends engine message 324 with an empty body and waits for the 325 device-info answer
 * before taking the activity down. The wait loop idles the main looper and drains every queued
 * MsgMgr message, keeping only a 325, for up to 100 rounds.
 */
package com.syvitia.poker2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): launches Poker2 in Robolectric and plays the engine's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// the device has storage access granted, as after an earlier run
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityController<Poker2> app = Robolectric.buildActivity(Poker2.class).setup();

		System.out.println("engine: device model   = " + SystemUtil.getDeviceModel());
		System.out.println("engine: version name   = " + SystemUtil.getVersionName());
		System.out.println("engine: language       = " + SystemUtil.getLanguage());
		System.out.println("engine: package name   = " + SystemUtil.getPackageName());
		System.out.println("engine: dump file path = " + SystemUtil.getDumpFilePath());
		System.out.println("engine: accounts       = " + SystemUtil.getAccounts());

		MsgMgr.getInstance().onEngineMessage(324, new byte[0]);
		ProtocolMsg answer = null;
		for (int i = 0; i < 100 && answer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Drains until takeMessage gives null; messages with ids other than 325 are discarded.
			for (ProtocolMsg msg; (msg = MsgMgr.getInstance().takeMessage()) != null; ) {
				if (msg.getId() == 325) {
					answer = msg;
				}
			}
			// The sleep lets work on other threads finish between rounds, about 5 s over all 100
			// rounds.
			Thread.sleep(50);
		}
		Client.MsgLocGetDeviceInfoAns info = Client.MsgLocGetDeviceInfoAns.parseFrom(answer.getData());
		System.out.println("engine: 325 adid = " + info.getAdid() + ", hasAdid = " + info.getHasAdid());
		System.out.println("engine: device id = " + SystemUtil.getDeviceId() + ", android id = " + SystemUtil.getAId());

		// Runs the remaining lifecycle steps in order: pause, stop, destroy.
		app.pause().stop().destroy();
		System.out.println("engine: activity paused and destroyed");
	}
}
