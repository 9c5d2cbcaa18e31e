/*
 * Covers the device-id path from message 324 to its 325 answer, and the DeviceInfoCache behind it.
 * deviceInfo goes through the storage permission request and checks the answer, SystemUtil's ids
 * and the JSON file saved internally and mirrored to external storage. It then runs a second
 * request against ids written in advance. cacheFiles drives DeviceInfoCache directly on missing,
 * empty and filled files.
 */
package com.syvitia.poker2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.poker2.utils.DeviceInfoCache;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DeviceInfoTest extends AppTestBase {
	/**
	 * The cache file in the app's private "assets" directory. activity is set in startApp, so this
	 * works only after setup.
	 */
	private File internal() {
		return new File(activity.getDir("assets", 0), "deviceInfo.json");
	}

	/**
	 * The copy in external storage, in a folder named after the package. The tests expect it to
	 * hold the same text as the internal file.
	 */
	private File external() {
		return new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/deviceInfo.json");
	}

	/**
	 * Creates missing parent folders first, because the external copy's folder may not exist yet.
	 */
	private void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void deviceInfo() throws Exception {
		// A known ANDROID_ID lets the saved android_id and SystemUtil.getAId be compared with a
		// fixed value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
		deliver(324, Client.MsgLocShowView.getDefaultInstance());
		// 101 is the storage permission request. The test grants it on the next line, and only
		// then waits for the 325 answer.
		assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		Client.MsgLocGetDeviceInfoAns ans = Client.MsgLocGetDeviceInfoAns.parseFrom(waitFor(325));
		assertTrue(ans.getHasAdid());
		assertFalse(ans.getAdid().isEmpty());
		assertEquals("aid-1", SystemUtil.getAId());
		JSONObject saved = new JSONObject(read(internal()));
		// A newly made id is saved both as primary_id and as legacy_ids_0.
		assertEquals(ans.getAdid(), saved.getString("primary_id"));
		assertEquals(ans.getAdid(), saved.getString("legacy_ids_0"));
		assertEquals("aid-1", saved.getString("android_id"));
		assertEquals(read(internal()), read(external()));

		// a second request reads the ids from the cache
		write(internal(), "{\"device_id\":\"dev-2\",\"android_id\":\"aid-2\",\"primary_id\":\"p\",\"legacy_ids_0\":\"\",\"legacy_ids_1\":\"p\"}");
		// Granting the permission in advance lets the second request go straight to the cache file
		// written above. The test expects hasAdid to be false for the cached "p".
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		deliver(324, Client.MsgLocShowView.getDefaultInstance());
		assertEquals("dev-2", SystemUtil.getDeviceId());
		assertEquals("aid-2", SystemUtil.getAId());
		// Answers pile up over the whole test, so the second 325 answer is taken with count 2.
		ans = Client.MsgLocGetDeviceInfoAns.parseFrom(waitFor(325, 2));
		assertEquals("p", ans.getAdid());
		assertFalse(ans.getHasAdid());
	}

	@Test
	public void cacheFiles() throws Exception {
		DeviceInfoCache cache = new DeviceInfoCache();
		// With no file, initCache returns false and the id is an empty string, not null.
		assertFalse(cache.initCache(activity, true));
		assertEquals("", cache.getAdvertisingId());
		// An empty file counts as found (true) but gives no id. Called here with false, it leaves
		// no external copy behind.
		write(internal(), "");
		assertTrue(cache.initCache(activity, false));
		assertEquals("", cache.getAdvertisingId());
		assertFalse(external().exists());

		String json = "{\"primary_id\":\"p\",\"legacy_ids_0\":\"\"}";
		write(internal(), json);
		// Called with true, the filled internal file is also copied as-is to external storage.
		assertTrue(cache.initCache(activity, true));
		assertEquals("p", cache.getAdvertisingId());
		assertFalse(cache.hasAdId());
		assertEquals(json, read(external()));
		// After setValue and saveDeviceInfo, the test expects the internal file to still hold the
		// old json text.
		cache.setValue("primary_id", "q");
		cache.saveDeviceInfo();
		assertEquals(json, read(internal()));

		// With the internal file deleted, a fresh cache reads "p" from the external copy and
		// writes the internal file back.
		internal().delete();
		cache = new DeviceInfoCache();
		assertTrue(cache.initCache(activity, true));
		assertEquals("p", cache.getAdvertisingId());
		assertEquals(json, read(internal()));
	}
}
