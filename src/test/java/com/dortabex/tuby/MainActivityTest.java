package com.dortabex.tuby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** The messages logged under a tag, oldest first. */
	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** The last message sent to Unity. */
	static String sent() {
		List<String> messages = logged("UnitySendMessage");
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	@Test
	public void launchAndPauseReachIgaworks() {
		controller.pause();
		assertEquals(Arrays.asList("startApplication", "firstTimeExperience launched", "startSession", "endSession"), logged("Igaworks"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void getHeightStatusBarSendsPixels() {
		activity.GetHeightStatusBar("");
		assertEquals("AndroidMgr.GotHeightStatusBar: 48", sent());
	}

	@Test
	public void openGalleryPicksCropsAndSavesTheBitmap() {
		activity.OpenGallery("");
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));

		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
		File png = new File(activity.getCacheDir(), "tmp.png");
		assertTrue(png.length() > 0);
		assertEquals("AndroidMgr.MsgReceived: " + png.getAbsolutePath(), sent());
	}

	@Test
	public void openCameraSendsTheShotOrElseTheFolder() throws Exception {
		File shot = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
		activity.OpenCamera("shot.jpg");
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(Uri.fromFile(shot), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("AndroidMgr.MsgReceived: " + shot.getParentFile().getAbsolutePath(), sent());

		assertTrue(shot.createNewFile());
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("AndroidMgr.MsgReceived: " + shot.getAbsolutePath(), sent());
	}

	@Test
	public void viberateDeviceVibratesForTheGivenTime() {
		activity.ViberateDevice("250");
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
