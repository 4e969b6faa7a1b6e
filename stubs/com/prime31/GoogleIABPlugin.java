// Stand-in for the prime31 Google billing plug-in: one shared instance that does nothing.
package com.prime31;

public class GoogleIABPlugin {
	private static final GoogleIABPlugin INSTANCE = new GoogleIABPlugin();

	public static GoogleIABPlugin instance() {
		return INSTANCE;
	}
}
