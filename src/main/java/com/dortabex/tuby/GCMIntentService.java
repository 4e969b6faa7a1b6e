/*
 * Handles push messages delivered through the GCM base service. onMessage copies the title, msg,
 * type, code and optional info extras into one JSON object. A code of POST_MSG posts a system
 * notification, and vibrates first if this package is not among the running tasks; any other code
 * sends the JSON to the Unity object AndroidMgr. A new registration id goes to Unity's MsgReceived
 * callback, the same callback MainActivity.RegisterGCM uses for an id it already holds; errors and
 * unregistration are only logged.
 */
package com.dortabex.tuby;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{

	@Override
	protected void onError(Context context, String errorId) {
	      Log.e("tuby", "onError : " + errorId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
				
		JSONObject json = new JSONObject();
		// If building the JSON throws for any reason, including an info string that is not a JSON
		// object, the error is logged and the whole message is dropped: no vibration, notification
		// or Unity call.
		try {
			json.put("title", intent.getExtras().getString("title"));
			json.put("msg", intent.getExtras().getString("msg"));
			json.put("type", intent.getExtras().getString("type"));
			json.put("code", intent.getExtras().getString("code"));
			// Info is parsed as a nested object only when longer than two characters, so "{}" is
			// skipped while "{"a":1}" becomes a child object.
			if(intent.getExtras().getString("info").length() > 2)
			{
				JSONObject jsonInfo = new JSONObject(intent.getExtras().getString("info"));
				json.put("info", jsonInfo);
			}
			
		}catch(Exception e)
		{
			Log.e("tuby", "Exception : " + e.getMessage());
			return;
		}
		
		String code = intent.getExtras().getString("code");

        Log.i("tuby", "bundles : "+intent.getExtras().toString());
		// The code extra is read again from the intent, so the branch does not depend on the JSON
		// copy.
		if(code.equals("POST_MSG"))
		{
			// vibrate only when the app is not among the running tasks
			boolean noticeFlag = true;

	  		String packageName = "";
			
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			// Only the first ten running tasks are checked, so a task of this app beyond that
			// window still counts as not running.
			List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(10);
			Iterator<ActivityManager.RunningTaskInfo> iter = task.iterator();
			while(iter.hasNext()){

				ActivityManager.RunningTaskInfo running = iter.next();
		
				packageName = running.baseActivity.getPackageName();
				Log.i("Unity", "name is " + packageName);

				// The loop does not stop at the first match, but any task whose base activity is
				// this package clears the flag.
				if(running.baseActivity.getPackageName().equals("com.dortabex.tuby"))
				{
					Log.i("Unity", "app is running");
					noticeFlag = false;
				}
			}
			
			if(noticeFlag)
			{
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
				// The vibration lasts 1000 ms, before the notification is posted.
				vibe.vibrate(1000);
			}
			sendPushNormalNotificationMessage(intent);
		}else
		{
			try
			{
				// Non-POST_MSG messages reach Unity only while a Unity activity exists; otherwise
				// they are logged and lost.
				if(UnityPlayer.currentActivity != null)
					UnityPlayer.UnitySendMessage("AndroidMgr", "NotiReceived", json.toString());
				else
					Log.i("Unity", "currentActivity is null");
			}catch(Exception e)
			{
				Log.i("Unity", "liveball was shut down");
			}
		}
	}
		

	// display push message to notification bar(Normal)
	private void sendPushNormalNotificationMessage(Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		String title = extras.getString("title");
		String msg = extras.getString("msg");
		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Tapping the notification opens MainActivity with a copy of every push extra.
		Intent liveballIntent = new Intent(this, MainActivity.class);
		
		liveballIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		liveballIntent.putExtras(extras);
		
		// With request code 0 and FLAG_UPDATE_CURRENT, each new push replaces the extras of the
		// existing pending intent rather than creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, liveballIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
																   .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
																   .setContentText(msg)
																   .setAutoCancel(true);
		
		mBuilder.setContentIntent(contentIntent);
		// The fixed id 1 makes every push replace the previous notification, so only the latest
		// one is shown.
		mNotificationManager.notify(1, mBuilder.build());

		GCMBroadcastReceiver.completeWakefulIntent(intent);

	}

	
	@Override
	protected void onRegistered(Context context, String regId) {
		// reg_id	
        Log.i("tuby", "onRegistered : " + regId);
        UnityPlayer.UnitySendMessage("AndroidMgr", "MsgReceived", regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
        Log.i("tuby", "onUnregistered : " + regId);
	}


	/**
	 * Assigned on each call to sendPushNormalNotificationMessage, not in a constructor.
	 */
	private NotificationManager mNotificationManager;

}
