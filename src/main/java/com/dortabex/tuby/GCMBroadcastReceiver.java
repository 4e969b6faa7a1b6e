/*
 * Relays every broadcast it receives to GCMIntentService under a wake lock and reports success on
 * the ordered broadcast.
 */
package com.dortabex.tuby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM broadcasts and hands each to GCMIntentService, holding a wake lock until the
 * service completes the intent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass retargets the received intent itself, so the service gets its action and extras
		// unchanged.
		startWakefulService(context, intent.setClass(context, GCMIntentService.class));
		setResultCode(Activity.RESULT_OK);
	}
}
