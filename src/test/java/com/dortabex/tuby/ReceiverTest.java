/*
 * Runs GCM and install-referrer traffic through the app's receivers and GCMIntentService under
 * Robolectric, checking what reaches Unity, the notification manager, the vibrator and the
 * Igaworks stub. fromGoogleServices follows the whole path: an ordered broadcast to
 * GCMBroadcastReceiver, then a hand-built run of the service that receiver started. The log
 * helpers come from MainActivityTest, so messages sent to Unity are read back the same way.
 */
package com.dortabex.tuby;

import static com.dortabex.tuby.MainActivityTest.logged;
import static com.dortabex.tuby.MainActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Broadcasts a GCM intent as Google services do, then runs the service it starts. */
	private void fromGoogleServices(Intent intent) {
		// Sent as an ordered broadcast, since the receiver sets a result code on it.
		app.sendOrderedBroadcast(intent.addCategory("com.dortabex.tuby"), null);
		// Broadcasts are delivered on the main looper, so it must be idled before the receiver has
		// run and started the service.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the started service, so it is built from that recorded intent
		// and handleIntent runs onHandleIntent on this thread.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	private void push(String code, String info) {
		// type is always 1 here; only code and info vary by test.
		fromGoogleServices(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Hello")
				.putExtra("msg", "A new stage").putExtra("type", "1").putExtra("code", code).putExtra("info", info));
	}

	@Test
	public void registerGCMRegistersOnceThroughGoogleServices() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.RegisterGCM("");
		// With no Google services package installed, the device check fails and an error is
		// expected instead of a request.
		assertEquals("AndroidMgr.ErrorReceived: GCM사용불가 단말기입니다.", sent());

		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Installing com.google.android.gsf is enough for the registrar's device check to pass.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		activity.RegisterGCM("");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals(activity.mSenderId, request.getStringExtra("sender"));

		// The reply stores reg-1 as the registration id before onRegistered runs, and reg-1 is
		// expected to reach Unity.
		fromGoogleServices(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("AndroidMgr.MsgReceived: reg-1", sent());

		activity.RegisterGCM("");
		// With an id stored, no second request is made; the three messages are the error, reg-1 on
		// registration and reg-1 again from this call.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(3, logged("UnitySendMessage").size());
		assertEquals("AndroidMgr.MsgReceived: reg-1", sent());
	}

	@Test
	public void postMsgPushNotifiesAndVibratesOnlyWhenTheAppIsNotRunning() {
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A task whose base activity is MainActivity makes the app count as running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.dortabex.tuby", MainActivity.class.getName());
		shadowOf(activityManager).setTasks(Collections.singletonList(task));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		push("POST_MSG", "{}");

		// The notification is expected under id 1, with the push's title and msg, opening
		// MainActivity with the push code.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new stage", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("POST_MSG", tap.getStringExtra("code"));
		assertFalse(shadowOf(vibrator).isVibrating());

		// With no tasks the app counts as not running, so a 1000 ms vibration is expected.
		shadowOf(activityManager).setTasks(Collections.emptyList());
		push("POST_MSG", "{}");
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		// A POST_MSG push is expected never to reach Unity, running or not.
		assertNull(sent());
	}

	@Test
	public void otherPushGoesToUnityUnlessItsInfoIsNotJson() throws Exception {
		// The launch makes the activity current in the UnityPlayer stub before the push arrives.
		Robolectric.buildActivity(MainActivity.class).setup();
		push("EVENT", "{\"stage\":3}");
		String message = sent();
		assertEquals(0, message.indexOf("AndroidMgr.NotiReceived: "));
		// After the prefix the message is JSON holding code, with info nested as an object rather
		// than text.
		JSONObject json = new JSONObject(message.substring("AndroidMgr.NotiReceived: ".length()));
		assertEquals("EVENT", json.getString("code"));
		assertEquals(3, json.getJSONObject("info").getInt("stage"));

		push("EVENT", "stage three");
		// Info that does not parse as JSON sends nothing, so the count stays at the first push's
		// one message.
		assertEquals(1, logged("UnitySendMessage").size());
	}

	@Test
	public void installReferrerReachesIgaworks() {
		// Sent unordered; idling the main looper delivers it to every matching receiver, one
		// logging the referrer under its own tag and IgawReceiver logging it after onReceive.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("utm_source=ad"), logged("referrer"));
		assertEquals(Collections.singletonList("onReceive utm_source=ad"), logged("Igaworks"));
	}
}
