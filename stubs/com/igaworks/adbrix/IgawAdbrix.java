// Stand-in for the Igaworks Adbrix SDK: each call is logged under the tag Igaworks and nothing is
// sent.
package com.igaworks.adbrix;

import android.util.Log;

public class IgawAdbrix {
	public static void firstTimeExperience(String name) {
		Log.i("Igaworks", "firstTimeExperience " + name);
	}
}
