// Stand-in for the Igaworks analytics SDK: each call is logged under the tag Igaworks and nothing
// is sent.
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {
	public static void startApplication(Activity activity) {
		Log.i("Igaworks", "startApplication");
	}

	public static void startSession(Activity activity) {
		Log.i("Igaworks", "startSession");
	}

	public static void endSession() {
		Log.i("Igaworks", "endSession");
	}
}
