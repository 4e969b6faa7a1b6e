/*
 * Logs the referrer extra of each broadcast, or "null" when absent, then passes the same intent to
 * IgawReceiver.
 */
package com.dortabex.tuby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igaworks.IgawReceiver;

public class TubyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		Log.i("referrer", intent.getStringExtra("referrer") + "");
		new IgawReceiver().onReceive(context, intent);
	}
}
