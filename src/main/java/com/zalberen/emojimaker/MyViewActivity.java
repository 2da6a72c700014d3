/*
 * Shows the saved images in a grid and previews the first one. Tapping an item previews it,
 * captures the preview layout as a bitmap, writes that bitmap as a JPEG into a new MediaStore
 * image entry and offers the entry through a share chooser.
 */
package com.zalberen.emojimaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.zalberen.emojimaker.adapter.GalleryAdapter;

import java.io.OutputStream;

public class MyViewActivity extends Activity {

    GridView savedGrid;
    ImageView previewImage;
    GalleryAdapter adapter;
    Bitmap capturedBitmap;
    RelativeLayout captureLayout;
    TextView headerLabel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a child started with request code 100 returns result code 111.
        if (requestCode == 100 && resultCode == 111) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_myview);
        captureLayout = findViewById(R.id.tempLayout);
        previewImage = findViewById(R.id.tempView);
        headerLabel = findViewById(R.id.headerText);
        headerLabel.setText(getResources().getString(R.string.app_name));

        savedGrid = findViewById(R.id.savelist);
        adapter = new GalleryAdapter(getApplicationContext());
        savedGrid.setAdapter(adapter);
        // An empty adapter shows a toast; the grid stays empty and no preview is set.
        if (adapter.getCount() <= 0) {
            Toast.makeText(getApplicationContext(), "No saved image!", Toast.LENGTH_SHORT).show();
        }
        // Previews the first saved item when there is one, so the screen opens with a picture.
        if (adapter.items.size() != 0) {
            Uri imageUri = Uri.parse(adapter.items.get(0).getValue());
            previewImage.setImageURI(imageUri);
        }

        savedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri imageUri = Uri.parse(adapter.items.get(position).getValue());
                previewImage.setImageURI(imageUri);

                // Captures the drawing cache of the preview layout; the bitmap is copied because
                // the cached bitmap is released when caching is switched off on the next line.
                captureLayout.setDrawingCacheEnabled(true);
                captureLayout.setDrawingCacheQuality(RelativeLayout.DRAWING_CACHE_QUALITY_HIGH);
                capturedBitmap = captureLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                captureLayout.setDrawingCacheEnabled(false);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "title");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Creates a new MediaStore image entry; the returned URI is both where the JPEG is
                // written and what the share intent sends.
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try {
                    OutputStream outstream = getContentResolver().openOutputStream(uri);
                    // Writes an immutable ARGB_8888 copy as JPEG at quality 90, which matches the
                    // image/jpeg type of the entry and the intent.
                    Bitmap bmp = capturedBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
                    outstream.close();
                } catch (Exception e) {
                    System.err.println(e.toString());
                    Toast.makeText(getApplicationContext(), "Image not shared!", Toast.LENGTH_SHORT).show();
                    // On any write error the chooser is not opened and only a toast is shown.
                    return;
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });

        // Records a screen view under the app tracker cached in Controller.
        Tracker tracker = ((Controller)getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("Saved Image Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
