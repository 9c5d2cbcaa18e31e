/*
 * Tests the reminder service and push messages. Message 315 asks for PushService with bonus and
 * daily texts; the test builds that service from the started intent and starts it. Message 316
 * switches notifications 10001, 10002 and 10003 on or off. tick posts a Date to one of the
 * service's handlers and runs the UI thread, standing in for its timer. text gives a
 * notification's text, or null. The last test sends GCM broadcasts and checks notification 1.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.syvitia.libmsg.localmsg.Client;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PushTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(nm);

	@Before
	public void zone() {
		// the service's own timer ticks at the real time, which must not be 08:00
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// For example, at 07:30 GMT the zone becomes GMT+4, so local time is 11:30 and a real tick
		// can't land on 8:00.
		TimeZone.setDefault(TimeZone.getTimeZone(hour == 7 || hour == 8 ? "GMT+4" : "GMT"));
	}

	private PushService push(int remainSecs, boolean signed) {
		deliver(315, Client.MsgLocPushService.newBuilder().setTimeBonusContent("bonus").setTimeBonusRemainSecs(remainSecs)
				.setIsDailySigned(signed).setDailySignContent("daily").setSecsToNextDay(86400).build());
		// Builds the service from the intent the app started, creates it, and starts it with id 1.
		return Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
	}

	private void setting(int id, boolean enable) {
		deliver(316, Client.MsgLocPushSetting.newBuilder().setNotificationId(id).setEnable(enable).build());
	}

	/** A timer tick at this time. */
	private void tick(Handler handler, long time) {
		// msg.obj carries the tick's time, which the tests expect the handlers to use as the
		// current time.
		Message msg = handler.obtainMessage();
		msg.obj = new Date(time);
		handler.sendMessage(msg);
		idle();
	}

	private String text(int id) {
		Notification n = notes.getNotification(id);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * 08:00:00.000 local time on the given day of a fixed month, in the default zone set above.
	 */
	private long at8(int day) {
		Calendar c = Calendar.getInstance();
		c.set(2030, Calendar.MARCH, day, 8, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void timeBonusReminder() {
		PushService service = push(60, true);
		// mLastSynDate comes from the task saved in "ServicePreference", so the ticks are measured
		// from when the 315 data arrived.
		long syn = PushServiceTask.fromJsonString(service.getSharedPreferences("ServicePreference", 0)
				.getString(PushService.PUSH_SERVICE_TASK, null)).mLastSynDate;
		Handler bonus = service.new HandlerTimeBonusNotification();
		// With 60 s remaining, nothing shows after 59 s and the bonus text shows at 60 s.
		tick(bonus, syn + 59000);
		assertNull(text(10001));
		tick(bonus, syn + 60000);
		assertEquals("bonus", text(10001));
		nm.cancelAll();
		// Once the first reminder has been cleared, 599 s after sync is still silent.
		tick(bonus, syn + 599000);
		assertNull(text(10001));
		// full after 10 min: reminded once more, then all claimed
		tick(bonus, syn + 600000);
		assertEquals("bonus", text(10001));
		nm.cancelAll();
		// An hour after sync nothing more is shown.
		tick(bonus, syn + 3600000);
		assertNull(text(10001));
	}

	@Test
	public void dailyReminderOncePerDay() {
		Handler daily = push(60, false).new HandlerDailyLoginRewardNotification();
		// One minute before 8:00 is silent; at 8:00 the daily text shows.
		tick(daily, at8(1) - 60000);
		assertNull(text(10002));
		tick(daily, at8(1));
		assertEquals("daily", text(10002));
		nm.cancelAll();
		// a recreated service reads the task and the last reminder time back
		PushService again = Robolectric.buildService(PushService.class).create().get();
		Handler daily2 = again.new HandlerDailyLoginRewardNotification();
		// 30 s after that reminder the new service stays silent. 8:00 the next day shows it again.
		tick(daily2, at8(1) + 30000);
		assertNull(text(10002));
		tick(daily2, at8(2));
		assertEquals("daily", text(10002));
	}

	@Test
	public void switchesAndSilentCases() {
		PushService service = push(60, false);
		long now = new Date().getTime();
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, Poker2.class);
		// With Poker2 as the top task both ticks post nothing, so no reminder appears while the
		// game is in front.
		am.setTasks(Collections.singletonList(top));
		tick(service.new HandlerTimeBonusNotification(), now + 3600000);
		tick(service.new HandlerDailyLoginRewardNotification(), at8(3));
		assertEquals(0, notes.size());
		am.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		setting(10001, false);
		// Each 316 setting starts the service again. Passing that intent to onStartCommand applies
		// it, with start ids 2, 3 and 4.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		tick(service.new HandlerTimeBonusNotification(), now + 3600000);
		PushService again = Robolectric.buildService(PushService.class).create().get();
		// The bonus switch that was turned off also holds in a newly created service.
		tick(again.new HandlerTimeBonusNotification(), now + 3600000);
		assertNull(text(10001));
		setting(10001, true);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
		tick(service.new HandlerTimeBonusNotification(), now + 3600000);
		assertEquals("bonus", text(10001));
		// a switched-off daily reminder stays off in a recreated service
		setting(10002, false);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
		tick(Robolectric.buildService(PushService.class).create().get().new HandlerDailyLoginRewardNotification(), at8(5));
		assertNull(text(10002));
		// signed today: no daily reminder
		tick(push(60, true).new HandlerDailyLoginRewardNotification(), at8(4));
		// push builds a fresh service, this time with isDailySigned true.
		assertNull(text(10002));
	}

	@Test
	public void destroyedServiceStopsItsTimer() throws Exception {
		// After destroy the timer is expected to be cancelled. java.util.Timer throws
		// IllegalStateException when asked to schedule once cancelled.
		PushService service = Robolectric.buildService(PushService.class).create().destroy().get();
		Field timer = PushService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(service)).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException expected) {
		}
	}

	private void gcm(String type) {
		// An ordered GCM RECEIVE broadcast whose "msg" extra is the text to show. Typed send_error
		// and deleted_messages broadcasts show nothing.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "hello");
		if (type != null) {
			intent.putExtra("message_type", type);
		}
		app.sendOrderedBroadcast(intent, null);
		idle();
	}

	@Test
	public void pushMessage() {
		gcm(null);
		// A plain message shows as notification 1 and starts PushService.
		assertEquals("hello", text(1));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		nm.cancelAll();
		gcm("send_error");
		gcm("deleted_messages");
		assertNull(text(1));
		setting(10003, false);
		// Setting 10003 switches push messages off through HandlerGcm, and turning it back on
		// restores them.
		assertFalse(HandlerGcm.getInstance().isNotifyEnable());
		gcm(null);
		assertNull(text(1));
		setting(10003, true);
		gcm(null);
		assertEquals("hello", text(1));
	}
}
