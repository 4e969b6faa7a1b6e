/*
 * Runs the Unity player and exposes public methods that Unity calls by name with one string
 * argument. Each method answers by sending a string to a Unity object, mostly AndroidMgr; the
 * gallery list goes to AndroidManager instead. Pause and resume end and start IgawCommon sessions.
 * OpenGallery and OpenCamera launch other activities under their own request codes.
 * onActivityResult then sends the resulting file path to MsgReceived, the callback that also
 * receives GCM registration ids.
 */
package com.dortabex.tuby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.prime31.GoogleIABPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * Passed to GCMRegistrar.register when no registration id is stored yet.
	 */
	final String mSenderId = "YOUR_GCM_SENDER_ID";
	final String mAppId = "YOUR_APP_ID";
	
	Activity mActivity;
	
	/**
	 * Each request code is matched against reqCode in onActivityResult to tell gallery results
	 * from camera results.
	 */
	final int SELECT_FILE = 1;
	final int TAKE_CAMERA = 2;
	
	/**
	 * Set by OpenCamera and read by onActivityResult, so a camera result is only resolved
	 * correctly after OpenCamera has been called in the same activity instance.
	 */
	String mPhotoName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IgawCommon.startApplication(this);

        Log.i("tuby", "IgawStarted");

        IgawAdbrix.firstTimeExperience("launched");
    }

    @Override
    protected void onPause() {
    	super.onPause();
        IgawCommon.endSession();

        Log.i("tuby", "OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgawCommon.startSession(this);

        Log.i("tuby", "OnResume");
    }
	
	/**
	 * The argument is ignored. The height is sent as a decimal pixel string, such as "75", or "0"
	 * when the system dimension resource is not found.
	 */
	public void GetHeightStatusBar(String str)
	{
		// Try to get the "status_bar_height" resource
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		UnityPlayer.UnitySendMessage("AndroidMgr", "GotHeightStatusBar", statusBarHeight + "");

	}

	public void CallActiveWindowSize(String str)
	{
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible display frame leaves out areas such as the status bar, so Unity gets the
		// usable size as "width,height", for example "1080,1794".
		UnityPlayer.UnitySendMessage("AndroidMgr", "GotActiveWindowSize", rect.width() + "," + rect.height());
	}

	public void OpenGallery(String str)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.getDownloadCacheDirectory());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		
		intent.putExtra("crop", "true");

		// These extras ask the picker to crop to a 1:1 area of 200x200 pixels and to return the
		// bitmap itself. onActivityResult reads that bitmap from the "data" extra instead of from
		// a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", true);
		startActivityForResult(Intent.createChooser(intent, "Select Photo"), SELECT_FILE);
	}

	public void OpenCamera(String imageName)
	{
		mPhotoName = imageName;
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is asked to write into the root of external storage under the caller's file
		// name. onActivityResult later looks for that same name there.
		File f = new File(Environment.getExternalStorageDirectory(), mPhotoName);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(cameraIntent, TAKE_CAMERA);
	}

	public void GetGalleryImages(String value)
	{
		JSONObject json = new JSONObject();

		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };
		
		// External images are queried first, then internal ones, into the same JSON object, so
		// keys run on. For example, three external rows give "0" to "2", and internal rows start
		// at "3".
		Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

		// Empty cursors are closed here; non-empty ones are closed inside SetJsonForImages.
		if (imageCursor != null)
			if (imageCursor.moveToFirst()) {
				SetJsonForImages(imageCursor, json);
			} else {
				imageCursor.close();
			}

		imageCursor = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, proj, null, null, null);

		if (imageCursor != null)
			if (imageCursor.moveToFirst()) {
				SetJsonForImages(imageCursor, json);
			} else {
				imageCursor.close();
			}

		UnityPlayer.UnitySendMessage("AndroidManager", "SetGalleryImages", json.toString());
	}
	
	public static GoogleIABPlugin GetPrimeInstance()
	{
		return GoogleIABPlugin.instance();
	}
	
	/**
	 * The cursor must already be on its first row, and it is closed here. Keys go on in row order
	 * after those already in json, with file paths as values. Rows without a display name are
	 * skipped and use no index.
	 */
	void SetJsonForImages(Cursor imageCursor, JSONObject json)
	{
		int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
		int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int thumbsDisplayNameCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
		int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);

		// Starting at the current key count lets a second call continue numbering instead of
		// overwriting the first call's keys.
		int index = json.length();

		// A do-while is used because the caller has already moved the cursor to its first row.
		do {
			String thumbsID = imageCursor.getString(thumbsIDCol);
			String thumbsData = imageCursor.getString(thumbsDataCol);
			String thumbsDisplayName = imageCursor.getString(thumbsDisplayNameCol);
			String thumbSize = imageCursor.getString(thumbsSizeCol);

			if (thumbsDisplayName != null) {
				try {
					json.put((index++) + "", thumbsData);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} while (imageCursor.moveToNext());
		imageCursor.close();
	}
	
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		Log.i("Unity", "resultCode is " + resultCode + ", reqCode is " + reqCode);
		
		// Cancelled or failed results send nothing to Unity.
		if (resultCode == RESULT_OK) {
			if (reqCode == TAKE_CAMERA) {
				File f = new File(Environment.getExternalStorageDirectory().toString());
				// If no file matches mPhotoName, f still points to the storage directory, and the
				// directory's path is sent.
				for (File temp : f.listFiles()) {
					if (temp.getName().equals(mPhotoName)) {
						f = temp;
						break;
					}
				}
				// receive file path
				UnityPlayer.UnitySendMessage("AndroidMgr", "MsgReceived", f.getAbsolutePath());
			} else if (reqCode == SELECT_FILE) {
				Bitmap photo = data.getExtras().getParcelable("data");
				// Every gallery pick overwrites the same tmp.png in the cache directory.
				File f = new File(getCacheDir(), "tmp.png");
				try {
					FileOutputStream fos = new FileOutputStream(f);
					// PNG is lossless, so the quality value 0 does not reduce the image.
					photo.compress(Bitmap.CompressFormat.PNG, 0, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The path is sent even if writing the file failed.
				UnityPlayer.UnitySendMessage("AndroidMgr", "MsgReceived", f.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Returns the DATA column, the file path, of the first row the URI resolves to.
	 */
	String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public void ViberateDevice(String MilliSec)
	{
		// The string is milliseconds, for example "500"; text that is not a number makes parseLong
		// throw NumberFormatException.
		long ms = Long.parseLong(MilliSec); 
		
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
		vibe.vibrate(ms);
	}
	
	public void RegisterGCM(String str)
	{
		Log.i("tuby", "Start GCM");
		
		try
		{
			// checkDevice throws on devices without GCM support; Unity is then told through
			// ErrorReceived and registration is not attempted.
			GCMRegistrar.checkDevice(this);
		}catch(Exception e)
		{
			Log.e("tuby", "This device can't use GCM");
			UnityPlayer.UnitySendMessage("AndroidMgr", "ErrorReceived", "GCM사용불가 단말기입니다.");
			
			return;
		}
		
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.i("tuby", "Pre Registration Id: " + regId);
		// A null or empty stored id starts registration. The new id reaches Unity later through
		// GCMIntentService.onRegistered, on the same MsgReceived callback used for photo paths.
		if(regId == null || regId.length() < 1)
		{
			Log.i("tuby", "regist GCM");
			GCMRegistrar.register(this, mSenderId);
		}else
		{
			UnityPlayer.UnitySendMessage("AndroidMgr", "MsgReceived", regId);
		}
	}
}
