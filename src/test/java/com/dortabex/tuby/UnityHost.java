/*
 * Runs as a JUnit test so Robolectric can host MainActivity; it asserts nothing and passes unless
 * the launch or the call throws.
 */
package com.dortabex.tuby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: launches MainActivity, then calls the entry point named by the system
 * property "call" with the String from "arg". The log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String call = System.getProperty("call");
		// getMethod finds only a public method taking one String, so any other name ends the run
		// with NoSuchMethodException.
		if (call != null)
			MainActivity.class.getMethod(call, String.class).invoke(activity, System.getProperty("arg", ""));
	}
}
