// Stand-in for the Igaworks install referrer receiver: it logs the referrer under the tag
// Igaworks and sends nothing.
package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IgawReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Igaworks", "onReceive " + intent.getStringExtra("referrer"));
	}
}
