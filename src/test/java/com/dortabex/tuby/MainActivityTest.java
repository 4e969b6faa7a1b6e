/*
 * Drives MainActivity's Unity-facing entry points under Robolectric and checks what each sends
 * back, read from the log lines the UnityPlayer stub writes under the tag UnitySendMessage. Each
 * test gets a freshly launched activity from launch, so the Igaworks calls made during startup are
 * already logged. MediaStoreProvider serves fixed rows as the media store for the gallery listing.
 * The gallery and camera tests feed results back through the shadow activity to reach the
 * activity's result handling.
 */
package com.dortabex.tuby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
		// setup() runs create, start, resume and the rest of the launch steps, so startup logging
		// happens before any test body.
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
		// Gives null when nothing has been sent yet, which ReceiverTest relies on for its
		// assertNull check.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	@Test
	public void launchAndPauseReachIgaworks() {
		controller.pause();
		// The first three entries come from setup() in launch; only endSession comes from pause().
		assertEquals(Arrays.asList("startApplication", "firstTimeExperience launched", "startSession", "endSession"), logged("Igaworks"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void getHeightStatusBarSendsPixels() {
		activity.GetHeightStatusBar("");
		assertEquals("AndroidMgr.GotHeightStatusBar: 48", sent());
	}

	@Test
	public void callActiveWindowSizeSendsTheVisibleFrame() {
		Rect frame = new Rect();
		// Reads the frame the same way the expected text is built, so the test holds for any
		// configured screen size.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		activity.CallActiveWindowSize("");
		assertEquals("AndroidMgr.GotActiveWindowSize: " + frame.width() + "," + frame.height(), sent());
	}

	/** Plays the device's media store: three external images, one without a display name, and one internal. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "_size" });
			// Only the external images URI gets three rows; every other URI, the internal one
			// included, gets the single system image.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { 1, "/sdcard/a.jpg", "a.jpg", 10 });
				// The null display name is why b.jpg is absent from the list the gallery test
				// expects, so nameless rows are expected to be skipped.
				cursor.addRow(new Object[] { 2, "/sdcard/b.jpg", null, 20 });
				cursor.addRow(new Object[] { 3, "/sdcard/c.jpg", "c.jpg", 30 });
			} else {
				cursor.addRow(new Object[] { 4, "/system/i.png", "i.png", 40 });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void getGalleryImagesListsExternalThenInternalImages() {
		// Registered under the authority media, which MediaStore URIs use, so the activity's
		// queries on them reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		activity.GetGalleryImages("");
		// Keys count from 0 over the kept rows, external before internal, and each slash is
		// written as \/ as org.json escapes it.
		assertEquals("AndroidManager.SetGalleryImages: {\"0\":\"\\/sdcard\\/a.jpg\",\"1\":\"\\/sdcard\\/c.jpg\",\"2\":\"\\/system\\/i.png\"}", sent());
	}

	@Test
	public void openGalleryPicksCropsAndSavesTheBitmap() {
		activity.OpenGallery("");
		// The activity is expected to start a chooser that wraps the pick intent in EXTRA_INTENT,
		// so the pick is read from that extra.
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));

		// A 20 by 20 bitmap under the data extra is what a cropping picker hands back.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// The result is matched to the request by the chooser intent, which routes it to the
		// activity's result handling.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
		File png = new File(activity.getCacheDir(), "tmp.png");
		// A non-empty tmp.png in the cache folder shows the bitmap was written before its path was
		// sent.
		assertTrue(png.length() > 0);
		assertEquals("AndroidMgr.MsgReceived: " + png.getAbsolutePath(), sent());
	}

	@Test
	public void openCameraSendsTheShotOrElseTheFolder() throws Exception {
		// The argument names a file under the external storage root, which is also expected as the
		// capture's output URI.
		File shot = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
		activity.OpenCamera("shot.jpg");
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(Uri.fromFile(shot), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// No file exists yet, so the folder's path is expected instead of the shot's.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("AndroidMgr.MsgReceived: " + shot.getParentFile().getAbsolutePath(), sent());

		// createNewFile returns true only if the file was absent, which also confirms the first
		// result ran without one.
		assertTrue(shot.createNewFile());
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("AndroidMgr.MsgReceived: " + shot.getAbsolutePath(), sent());
	}

	@Test
	public void viberateDeviceVibratesForTheGivenTime() {
		// The duration arrives as a decimal string of milliseconds.
		activity.ViberateDevice("250");
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
