/*
 * Sends share requests for each platform and checks what the activity starts and which 320
 * responses come back. share sends a 319 request with fixed text, link and picture; answer parses
 * the count-th 320 response; install registers a package with one ACTION_SEND handler so package
 * queries find it. Facebook shares are answered through an activity result, a Twitter share needs
 * its app installed, other platforms open a chooser limited to apps other than the five installed
 * first, and SMS uses its own request.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.facebook.share.widget.ShareDialog;
import com.syvitia.engine.platform.utils.FileUtil;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.libmsg.localmsg.Client.MsgLocPlatformSendRequest.LOGIN_PLATFORM;
import com.syvitia.libmsg.localmsg.Client.MsgLocPlatformShareResponse.RESPONSE_RESULT;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ShareTest extends AppTestBase {
	private void share(LOGIN_PLATFORM platform) {
		deliver(319, Client.MsgLocPlatformSendRequest.newBuilder().setEPlatform(platform).setName("n").setCaption("c")
				.setDescription("text").setLink("http://127.0.0.1/x").setPicture("p.png").build());
	}

	private Client.MsgLocPlatformShareResponse answer(int count) throws Exception {
		return Client.MsgLocPlatformShareResponse.parseFrom(waitFor(320, count));
	}

	/** An installed app with one activity answering ACTION_SEND of this type. */
	private void install(String pkg, String type) {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Share";
		ri.activityInfo.applicationInfo = info.applicationInfo;
		// The resolve info answers ACTION_SEND of this type, and its activity name, pkg +
		// ".Share", is the component class the tests expect.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), ri);
	}

	@Test
	public void facebookShare() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_FACEBOOK);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(ShareDialog.ACTION_SHARE, started.intent.getAction());
		assertEquals("http://127.0.0.1/x", started.intent.getStringExtra(ShareDialog.EXTRA_URL));
		// receiveResult hands RESULT_OK back for the started intent; the answer then reports
		// platform 1.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		Client.MsgLocPlatformShareResponse ok = answer(1);
		assertEquals(RESPONSE_RESULT.RESULT_OK, ok.getResult());
		assertEquals(1, ok.getEPlatform());
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_FACEBOOK);
		// A cancelled dialog gives RESULT_CANCELLED as the second 320 answer.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(RESPONSE_RESULT.RESULT_CANCELLED, answer(2).getResult());
		// no share pending: a late result is not answered
		activity.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		// idle runs queued main-looper work, so a late answer would already be counted by the
		// check below.
		idle();
		assertEquals(2, answers(320).size());
	}

	@Test
	public void twitterShare() throws Exception {
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_TWITTER);
		// With no app for the Twitter share, the request is answered at once with
		// RESULT_NOT_INSTALL and platform 5.
		Client.MsgLocPlatformShareResponse missing = answer(1);
		assertEquals(RESPONSE_RESULT.RESULT_NOT_INSTALL, missing.getResult());
		assertEquals(5, missing.getEPlatform());
		install("com.twitter.android", "image/*");
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_TWITTER);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.android.Share", started.getComponent().getClassName());
		assertEquals("text", started.getStringExtra(Intent.EXTRA_TEXT));
		// The picture name is resolved against FileUtil's internal path, so p.png becomes a file
		// URI there.
		assertEquals(Uri.fromFile(new File(FileUtil.getInternalPath() + "p.png")), started.getParcelableExtra(Intent.EXTRA_STREAM));
		// A started Twitter share sends no 320 answer; the count stays at the first one.
		assertEquals(1, answers(320).size());
	}

	@Test
	public void otherShareChooser() {
		// These five packages handle text/plain but none of them is offered, so with only them
		// installed no chooser starts.
		for (String pkg : new String[] {"com.android.bluetooth", "com.twitter.android", "com.facebook.katana", "com.android.mms", "com.android.email"}) {
			install(pkg, "text/plain");
		}
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_OTHER);
		assertNull(shadowOf(activity).getNextStartedActivity());
		install("com.google.android.gm", "text/plain");
		install("org.chat", "text/plain");
		share(LOGIN_PLATFORM.LOGIN_PLATFORM_OTHER);
		// The chooser's main intent and its initial intents together cover just the two other
		// apps, each with the description as text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Set<String> targets = new HashSet<String>();
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		targets.add(first.getPackage());
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.add(((Intent) p).getPackage());
			assertEquals("text", ((Intent) p).getStringExtra(Intent.EXTRA_TEXT));
		}
		assertEquals(new HashSet<String>(Arrays.asList("com.google.android.gm", "org.chat")), targets);
		assertEquals("text", first.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void smsShare() {
		// SMS has its own message id, 321, and needs only the description.
		deliver(321, Client.MsgLocPlatformSendRequest.newBuilder().setDescription("text").build());
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the recipient to the user; the description goes into
		// sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("text", sms.getStringExtra("sms_body"));
	}
}
