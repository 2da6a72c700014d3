/*
 * Shows the image held in BitmapHolder.bitmap and offers to save it as a PNG under an app-named
 * folder on external storage, set it as wallpaper, or share it as a JPEG through MediaStore.
 * Footer and header clicks act only after a 350 ms delay. onCreate loads an interstitial ad and
 * sends an analytics screen view; the ad is shown, if loaded, when the user confirms leaving by
 * Home or Back.
 */
package com.zalberen.emojimaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.zalberen.emojimaker.imaging.BitmapHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class SaveActivity extends Activity{

	ImageView saveImageView;
	private Handler handler;
	private ProgressDialog progressDialog;
	ImageView myWorkIcon;
	InterstitialAd interstitialAd;
	AdRequest adRequest;
	
	/**
	 * Formats the current time as yyyy-MM-dd-HH-mm-ss. If formatting throws, it falls back to the
	 * hex form of a random UUID's hash code.
	 */
	public static String getTimestamp() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            return Integer.toHexString(UUID.randomUUID().hashCode());
        }
    }
	
	/**
	 * Returns null for a null name. Otherwise it creates the folder under the external storage
	 * root if needed; the mkdirs result is not checked.
	 */
	public static String getAppDirectory(String appName) {
		if (appName == null) {
			return null;
		}
	    @SuppressWarnings("deprecation")
		File directory = new File(Environment.getExternalStorageDirectory(), appName);
	    if (!directory.exists()) {
	        directory.mkdirs();
	    }
	    return directory.getAbsolutePath();
	}
	/**
	 * Example: appName "X" and extension "png" give "<external root>/X/<timestamp>.png".
	 */
	public static String buildFilePath(String appName, String extension) {
		return getAppDirectory(appName) + "/" + getTimestamp() + "." + extension;
	}
	/**
	 * Writes a mutable ARGB_8888 copy of the held bitmap as PNG, then broadcasts a media scan so
	 * the file shows up in media apps. A toast reports success or failure.
	 */
	private void saveImage(){
		String filePath = buildFilePath(getApplicationContext().getString(R.string.app_name), "png");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filePath);
			BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, true).compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
			sendBroadcast(mediaScanIntent);
			Toast.makeText(getApplicationContext(), "Image Saved!", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image not saved!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image not saved!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Delays the action by 350 ms, then runs it by the id of the clicked footer view.
	 */
	public void footerClick(final View view){

		new Handler().postDelayed(new Runnable() {
            public void run() {
            	// Without a held bitmap only Home has something to do.
            	if (BitmapHolder.bitmap == null && view.getId() != R.id.rlHome) {
            		Toast.makeText(getApplicationContext(), "No image!", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	switch (view.getId()) {
            	case R.id.rlSetWall:
            		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            		 try {
            			 // The progress dialog goes up before setBitmap, which runs on the UI
            			 // thread. After success, a 2 s delay passes before the success toast and
            			 // dismissal.
            			 progressDialog = ProgressDialog.show(SaveActivity.this, "Please wait", "Setting up wallpaper...", false);
            			 wallpaperManager.setBitmap(BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, true));
            			 handler = new Handler();
            			 handler.postDelayed(new Runnable() {
            				 @Override
            				 public void run() {
            					 Toast.makeText(getApplicationContext(), "Wallpaper set successfully!!", Toast.LENGTH_SHORT).show();
            					 progressDialog.dismiss();
            				 }
            			 }, 2000);
            		  } catch (IOException e) {
            			  e.printStackTrace();
            			  progressDialog.dismiss();
            		  }
            		break;
            	case R.id.rlHome:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaveActivity.this);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setMessage("Do you want to go to home page?");
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                           @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                        if(interstitialAd.isLoaded()){
							  interstitialAd.show();

                        }
						SaveActivity.this.setResult(111);
                        SaveActivity.this.finish();
                        }
                         });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), null);
                    alertDialogBuilder.show();
					break;
				case R.id.rlSave:
					saveImage();
					break;
				case R.id.rlShare:
					// Inserts a new MediaStore image row, writes the bitmap into it as JPEG and
					// shares that Uri. If anything throws, run returns before the chooser opens.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/jpeg");
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "title");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					Uri uri = getContentResolver().insert(
					        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					try {
					    OutputStream outstream = getContentResolver().openOutputStream(uri);
					    BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.JPEG, 100, outstream);
					    outstream.close();
					} catch (Exception e) {
					    System.err.println(e.toString());
					    Toast.makeText(getApplicationContext(), "Image not shared!", Toast.LENGTH_SHORT).show();
					    return;
					}

					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(sharingIntent, "Share Image"));
					break;
				default : 
					break;

				}
            }
        },350);
	}
	
	/**
	 * Uses the same 350 ms delay as footerClick. The My Work icon opens MyWork and Back goes
	 * through the exit confirmation.
	 */
	public void headerClick(final View view){

		new Handler().postDelayed(new Runnable() {
            public void run() {
            	switch (view.getId()) {
				case R.id.iv_mywork:
					Intent myWorkIntent = new Intent(SaveActivity.this,MyWork.class);
					startActivity(myWorkIntent);
					break;

				case R.id.rlBack:
					onBackPressed();
					break;
				default : 
					break;
				}
            }
        },350);
	}
	
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaveActivity.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage("Do you want to exit?");
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if(interstitialAd.isLoaded()){
					  interstitialAd.show();
                }
				SaveActivity.this.finish();
			}
		});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), null);
		alertDialogBuilder.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_save);
		saveImageView = findViewById(R.id.saveImage);
		
		myWorkIcon = findViewById(R.id.iv_mywork);
		
		Bitmap background = BitmapHolder.bitmap;
		
		if(background!=null){
			saveImageView.setImageBitmap(background.copy(Bitmap.Config.ARGB_8888, true));
		}
		else{
			// With no held bitmap, the launcher icon is shown and every footer action except Home
			// only shows a toast.
			saveImageView.setImageResource(R.mipmap.ic_launcher);
		}
				// Created here because both confirmation dialogs read interstitialAd, and those
				// dialogs can only open after onCreate.
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.interAds));

				// The cast requires the application class to be Controller; any other application
				// class throws ClassCastException.
				Tracker t = ((Controller) getApplication())
						.getTracker(Controller.TrackerType.APP_TRACKER);
				t.enableAdvertisingIdCollection(true);
				t.setScreenName("Save Screen");

				t.send(new HitBuilders.ScreenViewBuilder().build());

				// Create an ad request.
				adRequest = new AdRequest.Builder()
						.build();

				interstitialAd.loadAd(adRequest);
	}
}
