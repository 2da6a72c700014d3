/*
 * Shows the user's saved stickers in a three-column grid backed by MyWorkAdapter, and lets them
 * share, delete or add a selection to a sticker pack for an external messaging app. Layout buttons
 * route through stickerClick, which reads the current selection from the adapter's
 * selectedPositions and getSelectedBitmaps. Adding runs AddToWhatsAppTask, which saves each
 * selected bitmap, appends it to a pack in StickerPackRegistry and builds up stickerPath. Pack
 * state survives restarts in the "MySticker" preferences under StickerPath, PackAdded and LastId.
 * Shared images are written to external storage, listed in shareFiles, and deleted when the
 * chooser started with request code 321 returns.
 */
package com.zalberen.emojimaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalberen.emojimaker.adapter.MyWorkAdapter;
import com.zalberen.emojimaker.sticker.Sticker;
import com.zalberen.emojimaker.sticker.StickerImageSaver;
import com.zalberen.emojimaker.sticker.StickerPackRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MyWork extends AppCompatActivity {

    /**
     * Private "MySticker" preferences that hold the pack state (StickerPath, PackAdded, LastId)
     * between launches.
     */
    private SharedPreferences stickerPrefs;
    private ImageView backButton;
    private RecyclerView stickerList;
    private MyWorkAdapter adapter;
    private ConstraintLayout progressLayout;
    public ImageView deleteIcon;
    private FloatingActionButton fabDelete;
    public TextView countText;
    public ImageView shareIcon;

    public ConstraintLayout selectionCountLayout;
    public ConstraintLayout counterLayout;


    public int lastStatus;
    /**
     * Becomes true only when the enable-pack request (code 200) returns RESULT_OK. While it is
     * false, adding needs at least three stickers and ends by sending the enable intent; once
     * true, the task only queries the provider's metadata.
     */
    private boolean packAdded;
    /**
     * Comma-separated list of saved sticker paths. Each entry is the image Uri string with its
     * first seven characters removed, and the list is reset to empty when the pack reaches 30
     * stickers.
     */
    private String stickerPath;
    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Numeric suffix for the next pack identifier "CustomsEmoji"+lastId. It starts at 1 and is
     * raised by one each time a pack fills to 30.
     */
    private int lastId;

    SharedPreferences tutorialPrefs;
    boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_work);

        tutorialPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a fresh install shows the tutorial once; showTutorial stores false.
        firstTime = tutorialPrefs.getBoolean("FirstTymTutorial", true);
        if (firstTime) {
            showTutorial();
        }
        // Must run before setupListeners, which needs backButton to be bound.
        bindViews();

        stickerPrefs = getSharedPreferences("MySticker", MODE_PRIVATE);
        stickerPath = stickerPrefs.getString("StickerPath", "");
        packAdded = stickerPrefs.getBoolean("PackAdded", false);
        // With the default of 1, the first replacement pack is named "CustomsEmoji1".
        lastId = stickerPrefs.getInt("LastId", 1);

        // Start a new pack once the current one is full
        if (StickerPackRegistry.getPacks().size() > 0 && StickerPackRegistry.getPacks().get(0).getStickers().size() == 30) {
            // Example: pack 0 holds 30 stickers and LastId is 2, so pack 0 is replaced by
            // "CustomsEmoji2", which reuses the old tray image. PackAdded is cleared so the next
            // add sends the enable intent for the new pack.
            packAdded = false;
            stickerPrefs.edit().putBoolean("PackAdded", false).commit();
            Sticker sticker = new Sticker("CustomsEmoji"+lastId, "Emoji Maker",
                    "Sticker", StickerPackRegistry.getPacks().get(0).getTrayImage(), "",
                    "", "", "", MyWork.this);
            StickerPackRegistry.getPacks().set(0, sticker);
        }

        setupListeners();

    }


    /**
     * Asks the external app to enable the pack, sending its identifier, name and this app's
     * content provider authority. The answer arrives in onActivityResult under request code 200.
     * This method is called from AddToWhatsAppTask's background thread.
     */
    private void addToWhatsApp(Sticker sticker) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        Log.w("IS IT A NEW IDENTIFIER?", sticker.getIdentifier());
        intent.putExtra("sticker_pack_id", sticker.getIdentifier());
        intent.putExtra("sticker_pack_authority",
                "com.zalberen.emojimaker.sp.StickerContentProvider");
        intent.putExtra("sticker_pack_name", sticker.getName());
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            // AddToWhatsAppTask calls this off the UI thread, where a toast can't be made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyWork.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns false only on NameNotFoundException. Any other RuntimeException is swallowed and the
     * result stays true.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean found = true;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        } catch (RuntimeException e) {
        }

        return found;
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    /**
     * Binds every view and also builds the grid with a fresh adapter, so stickerList and adapter
     * are ready before any click arrives.
     */
    private void bindViews() {
        progressLayout = findViewById(R.id.progressLayout);
        countText = findViewById(R.id.tvCount);
        shareIcon = findViewById(R.id.ivShare);
        deleteIcon = findViewById(R.id.ivDelete);
        selectionCountLayout = findViewById(R.id.clSelectionCount);
        counterLayout = findViewById(R.id.clCounter);
        backButton = findViewById(R.id.iv_backmywork);
        fabDelete = findViewById(R.id.fabdelete);
        stickerList = findViewById(R.id.rv_recylerview);
        GridLayoutManager layoutManager = new GridLayoutManager(MyWork.this, 3);
        stickerList.setLayoutManager(layoutManager);
        adapter = new MyWorkAdapter(MyWork.this);
        stickerList.setAdapter(adapter);
    }

    /**
     * Swaps in a new MyWorkAdapter so the grid reloads, for example after files are deleted. The
     * adapter field and the list's adapter stay the same object.
     */
    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(MyWork.this, 3);
        stickerList.setLayoutManager(layoutManager);
        adapter = new MyWorkAdapter(MyWork.this);
        stickerList.setAdapter(adapter);
    }

    public void setSelectionVisible(boolean visible) {

        if (visible) {
            selectionCountLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the layout's space, so the views around it don't shift.
            selectionCountLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the bundled help page in a borderless, transparent dialog. A touch on the WebView or a
     * click on the dialog root dismisses it. onTouch returns true, which consumes the touch, so
     * the page never gets it.
     */
    public void showHelpDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help);
        WebView helpWebView = dialog.findViewById(R.id.help2_webView);
        helpWebView.loadUrl("file:///android_asset/responsive/tutorial.html");
        helpWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        dialog.findViewById(R.id.main_ralative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        window.setAttributes(wmlp);
        dialog.show();
    }

    /**
     * Shows the same dialog as showHelpDialog, then stores FirstTymTutorial as false so onCreate
     * won't show it again. tutorialPrefs must already be assigned, which onCreate does before
     * calling this.
     */
    public void showTutorial() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help);
        WebView helpWebView = dialog.findViewById(R.id.help2_webView);
        helpWebView.loadUrl("file:///android_asset/responsive/tutorial.html");
        helpWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        dialog.findViewById(R.id.main_ralative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        window.setAttributes(wmlp);
        dialog.show();
        tutorialPrefs.edit().putBoolean("FirstTymTutorial", false).commit();
        firstTime = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 321 is the share chooser. The temporary PNGs are deleted whatever the result code, and
        // then the list is emptied.
        if (requestCode == 321){
            for (int i = 0; i < shareFiles.size(); i++) {
                shareFiles.get(i).delete();
            }
            shareFiles.clear();
        }
        // A cancelled or failed enable request leaves packAdded false, so the next add sends the
        // intent again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            packAdded = true;
            stickerPrefs.edit().putBoolean("PackAdded", true).commit();
        }


    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible delete button; only a second press leaves the activity.
        if (fabDelete.getVisibility() == View.VISIBLE) {
            fabDelete.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes each selected bitmap as i.png at the external storage root, wraps it in a
     * FileProvider Uri and sends them all in one intent. Example: three selections give 0.png,
     * 1.png and 2.png. A bitmap that fails to write is skipped and the rest are still shared.
     */
    public void shareSelected() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        // The action is replaced with SEND_MULTIPLE because EXTRA_STREAM is set below as a list of
        // Uris.
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "I love " + getString(R.string.app_name) + " App. Try it \n https://play.google.com/store/apps/details?id=" + getPackageName());

        ArrayList<Bitmap> bitmaps = ((MyWorkAdapter) stickerList.getAdapter()).getSelectedBitmaps();
        ArrayList<Uri> files = new ArrayList<Uri>();

        for (int i = 0; i < bitmaps.size(); i++) {
            File pictureFile = null;
            try {

                String root = Environment.getExternalStorageDirectory().toString();
                String fileName = i + ".png";
                pictureFile = new File(root + "/" + fileName);

                FileOutputStream fos = new FileOutputStream(pictureFile);
                bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // The authority string must match a FileProvider declared with that authority,
                // otherwise getUriForFile throws and this image is skipped.
                Uri fileUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), pictureFile);
                files.add(fileUri);
                // Recorded only after a successful write, so onActivityResult deletes just the
                // files that exist.
                shareFiles.add(pictureFile);
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }

        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Request code 321 makes onActivityResult clean up these files when the chooser returns.
        startActivityForResult(Intent.createChooser(sharingIntent, "Share Image"), 321);
    }

    /**
     * Files written by shareSelected that wait for deletion when request 321 returns.
     */
    ArrayList<File> shareFiles = new ArrayList<File>();

    /**
     * Dispatches by the clicked view's id. Share and add need at least one selected item,
     * otherwise a toast is shown; delete acts on whatever is selected.
     */
    public void stickerClick(View view) {

        switch (view.getId()) {
            case R.id.ivShare:
                if (adapter.selectedPositions.size() > 0) {
                    shareSelected();
                    // shareSelected has already written the files, so clearing the selection
                    // afterwards doesn't affect what gets shared.
                    shareIcon.setVisibility(View.INVISIBLE);
                    selectionCountLayout.setVisibility(View.VISIBLE);
                    counterLayout.setVisibility(View.GONE);
                    ((MyWorkAdapter) stickerList.getAdapter()).clearSelection();
                    break;

                } else {

                    Toast.makeText(MyWork.this, "Please select Images", Toast.LENGTH_SHORT).show();
                    break;

                }

            case R.id.addWaIcon:

                if (adapter.selectedPositions.size() > 0) {
                    // The task's constructor runs here on the UI thread: it shows the progress
                    // layout and takes a snapshot of the selected bitmaps before execute.
                    new AddToWhatsAppTask(MyWork.this).execute();
                    break;

                } else {

                    Toast.makeText(MyWork.this, "Please select Images", Toast.LENGTH_SHORT).show();
                    break;

                }

            case R.id.iv_help:
                showHelpDialog();
                break;

            case R.id.ivDelete:
                // Deletes each selected file by looking up its position in adapter.files. The
                // recycler is rebuilt afterwards so the grid matches what is left on disk.
                for (int i = 0; i < adapter.selectedPositions.size(); i++) {
                    adapter.files[adapter.selectedPositions.get(i)].delete();
                }
                countText.setText(null);
                selectionCountLayout.setVisibility(View.VISIBLE);
                counterLayout.setVisibility(View.GONE);
                setupRecycler();
                break;
            case R.id.ivHome:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWork.this);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage("Do you want to go to home page?");
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Shows CategoryActivity's shared interstitial only if it has loaded.
                        // Result code 111 then tells the caller to go home.
                        if (CategoryActivity.interstitialAd.isLoaded()) {
                            CategoryActivity.interstitialAd.show();

                        }
                        MyWork.this.setResult(111);
                        MyWork.this.finish();

                    }
                });
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), null);
                alertDialogBuilder.show();

                break;

        }
    }

    /**
     * Runs the add-to-pack flow off the UI thread. The constructor runs on the caller's thread and
     * captures the selection. doInBackground saves the images and updates the pack and
     * stickerPath, posting any toasts through runOnUiThread. onPostExecute resets the selection UI
     * and persists stickerPath.
     */
    class AddToWhatsAppTask extends AsyncTask {
        private Context context;
        ArrayList<Bitmap> stickers;

        public AddToWhatsAppTask(Context context) {
            this.context = context;
            progressLayout.setVisibility(View.VISIBLE);
            stickers = ((MyWorkAdapter) stickerList.getAdapter()).getSelectedBitmaps();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The first add to a pack needs at least three stickers. Example: with two selected, a
            // toast is posted and null is returned; onPostExecute still runs and clears the
            // selection.
            if (!packAdded) {
                if (stickers.size() < 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Select at least 3 sticker to add in WhatsApp!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
            }
            int count = stickers.size();
            boolean whatsAppInstalled = true;

            // The install check runs once per sticker. If it fails, that sticker is skipped and a
            // toast is posted.
            for (int i = 0; i < count; i++) {
                if (isPackageInstalled("com.whatsapp")) {
                    whatsAppInstalled = true;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Whats App is not installed in your device!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    whatsAppInstalled = false;
                }
                if (whatsAppInstalled) {
                    // Each image is saved under the name "S"+i and added to the last pack in the
                    // list while pack 0 holds fewer than 30. Once pack 0 holds 30, each remaining
                    // sticker only shows a "Limit Exceed" toast.
                    if (StickerPackRegistry.getPacks().get(0).getStickers().size() < 30) {
                        Uri imageUri = StickerImageSaver.saveImage(stickers.get(i), "Sticker",
                                "S" + i, this.context);
                        StickerPackRegistry.getPacks().get(StickerPackRegistry.getPacks().size() - 1)
                                .addSticker(imageUri, this.context);
                        Log.e("Path_is", "Sticker1:" + imageUri.toString().substring(7));
                        if (stickerPath.equals("")) {
                            stickerPath = imageUri.toString().substring(7);
                        } else {
                            stickerPath = stickerPath + "," + imageUri.toString().substring(7);
                        }

                        // Example: the 30th sticker goes in while lastId is 1. LastId becomes 2
                        // and stickerPath is cleared, so the next onCreate replaces the full pack
                        // with "CustomsEmoji2".
                        if (StickerPackRegistry.getPacks().get(0).getStickers().size() == 30) {

                            lastId = lastId + 1;
                            stickerPrefs.edit().putInt("LastId", lastId).commit();


                            stickerPath = "";

                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Limit Exceed", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            }
            // The enable intent is sent only for a pack that isn't added yet. Otherwise the
            // provider's metadata Uri is queried and the cursor closed right away.
            if (!packAdded) {
                addToWhatsApp(StickerPackRegistry.getPacks()
                        .get(StickerPackRegistry.getPacks().size() - 1));
            } else {
                Cursor metadata = getContentResolver().query(
                        Uri.parse("content://com.zalberen.emojimaker.sp.StickerContentProvider/metadata/"),
                        null, null, null, null);
                if (metadata != null) metadata.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            shareIcon.setVisibility(View.INVISIBLE);
            selectionCountLayout.setVisibility(View.VISIBLE);
            counterLayout.setVisibility(View.GONE);
            ((MyWorkAdapter) stickerList.getAdapter()).clearSelection();
            stickerPrefs.edit().putString("StickerPath", stickerPath).commit();
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }
}
