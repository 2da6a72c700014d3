/*
 * Home screen that shows an auto-advancing banner slider, a banner ad, an interstitial ad and menu
 * buttons, and on start writes a scaled tray icon to app storage and registers a sticker pack
 * built from saved sticker paths. The gallery button leads to the man avatar editor by one of
 * three routes: reuse category data already in memory, reload it from the local database when the
 * server version is not newer, or fetch categories and sub-category images from the server.
 * Loading runs on worker threads that hand back to the UI thread by posting the shared afterLoad
 * runnable through handler. Each stage replaces afterLoad before starting its thread, so the
 * posted runnable is always the next stage, and progressDialog is shown before a load and
 * dismissed by the stage that ends it.
 */
package com.zalberen.emojimaker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.zalberen.emojimaker.adapter.BannerPagerAdapter;
import com.zalberen.emojimaker.database.DatabaseManager;
import com.zalberen.emojimaker.imaging.NetworkUtils;
import com.zalberen.emojimaker.model.CategoryData;
import com.zalberen.emojimaker.model.ImageList;
import com.zalberen.emojimaker.server.CategoryLoader;
import com.zalberen.emojimaker.server.SubCategoryImageFetcher;
import com.zalberen.emojimaker.server.VersionChecker;
import com.zalberen.emojimaker.sticker.Sticker;
import com.zalberen.emojimaker.sticker.StickerPackRegistry;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CategoryActivity extends AppCompatActivity {
    private Handler handler = new Handler();
    private int categoryCount;
    /**
     * Static, so category data outlives this activity instance; loadManCategories reads
     * manCategory.subCategoryIds, and checkManCategoryVersion fills manCategory from the database.
     */
    public static CategoryData manCategory, womenCategory;
    /**
     * One ImageList per sub-category, where entry i belongs to subCategoryIds[i]; a non-null
     * manCategoryItems lets the gallery button open the editor without loading anything.
     */
    static ArrayList<ImageList> manCategoryItems, womenCategoryItems;
    /**
     * manRequestCode (11) selects the man branch in afterLoad, and any other code selects the
     * women branch; lastId is the suffix of the sticker pack identifier, read from the "LastId"
     * preference with a default of 1.
     */
    private int manRequestCode = 11,
            lastId = 1;
    SQLiteDatabase database;
    /**
     * Single shared hand-off slot: the worker reads it only when it finishes, so it runs whichever
     * stage assigned it last.
     */
    private Runnable afterLoad;
    private ProgressDialog progressDialog;
    private SharedPreferences stickerPrefs;
    /**
     * Comma-separated sticker file paths from the "StickerPath" preference, or the empty string
     * when none are saved.
     */
    private String stickerPath;
    ConstraintLayout progressLayout;
    ImageView feedbackIcon;
    /**
     * Stays true for 2 seconds after a first back press, so a second press in that window leaves
     * the screen.
     */
    boolean backPressedOnce = false;
    ViewPager viewPager;
    BannerPagerAdapter pagerAdapter;
    CirclePageIndicator pageIndicator;
    Timer sliderTimer;
    /**
     * Index of the next banner page; the slider wraps it to 0 at
     * BannerPagerAdapter.bannerIds.length.
     */
    int sliderPosition = 0;
    RelativeLayout adContainer;
    AdRequest bannerAdRequest, interstitialRequest;
    AdView adView;
    static InterstitialAd interstitialAd;
    SharedPreferences prefs;
    /**
     * Version of the cached man category data, read from "ApiVersionMAN" with a default of 1 and
     * compared with the server's version.
     */
    int apiVersionMan;

    private void createStickerPack(String identifier, String name, String publisher, Uri trayImage) {
        Sticker pack;
        if (!stickerPath.equals("")) {
            String pathArray[] = stickerPath.split(",");
            // Paths are counted in chunks of 30, rounding up: for 65 paths, 65 / 30 gives 2 and
            // the remainder 5 adds one more, so parts is 3 and the last chunk starts at index 60,
            // which adds paths 60 to 64.
            int parts = pathArray.length / 30;
            int remainder = pathArray.length % 30;
            if (remainder != 0) {
                parts += 1;
            }

            // The pack identifier is the given prefix plus lastId, so with lastId 1 the pack from
            // SendStickerTask is "CustomsEmoji1".
            pack = new Sticker(identifier + lastId, name, publisher, trayImage, "",
                    "", "", "", CategoryActivity.this);
            // Only the paths of the last chunk of 30 are added to the pack
            for (int i = 0; i < parts; i++) {
                if (i + 1 == parts) {
                    for (int j = i * 30; j < pathArray.length; j++) {
                        Uri imageURI = Uri.fromFile(new File(pathArray[j]));
                        pack.addSticker(imageURI, CategoryActivity.this);
                    }
                }
            }
        } else {
            pack = new Sticker(identifier + lastId, name, publisher, trayImage, "",
                    "", "", "", CategoryActivity.this);
            // With no saved paths the pack is created empty and "PackAdded" is reset; commit()
            // writes synchronously before returning.
            stickerPrefs.edit().putBoolean("PackAdded", false).commit();
        }

        // Both branches reach this, so a pack is registered whether or not any sticker paths
        // exist.
        StickerPackRegistry.addPack(pack);
    }

    synchronized private void startCategoryLoad(final int requestCode) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int cateCount = new CategoryLoader().loadCategories(CategoryActivity.this, requestCode);
                // A count of zero or less leaves categoryCount at its earlier value rather than
                // overwriting it.
                if (cateCount > 0) {
                    categoryCount = cateCount;
                }
                // handler was created on the main thread with the activity, so afterLoad runs
                // there and may touch views and start activities.
                handler.post(afterLoad);
            }
        });

        // afterLoad is assigned before thread.start() below, so the worker posts this stage's
        // runnable and not the previous one.
        afterLoad = new Runnable() {
            @Override
            public void run() {
                // Without categories or a network the chain stops here and progressDialog is
                // dismissed.
                if (categoryCount > 0 && NetworkUtils.isNetworkAvailable(CategoryActivity.this)) {
                    if (requestCode == manRequestCode) {
                        loadManCategories(categoryCount);
                    } else {
                        loadWomenCategories(categoryCount);
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
        };
        thread.start();
    }


    /**
     * Fetches the images of each of the first categoryCount sub-category ids in order, so
     * manCategory.subCategoryIds must hold at least that many entries.
     */
    synchronized private void loadManCategories(final int categoryCount) {
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SubCategoryImageFetcher loader = new SubCategoryImageFetcher();
                ArrayList<ImageList> imageList = new ArrayList<>();
                for (int i = 0; i < categoryCount; i++) {
                    imageList.add(loader.loadSubCategoryImages(CategoryActivity.this,
                            manCategory.subCategoryIds[i]));
                }

                // The list holds exactly categoryCount entries, so it is empty only for a count of
                // 0; then the earlier manCategoryItems and database rows stay as they are.
                if (imageList.size() > 0) {
                    manCategoryItems = imageList;
                    // Stores the category under the "ManCategory" table and its images under
                    // "ManSubCategory", the same names checkManCategoryVersion and the gallery
                    // button read.
                    DatabaseManager.getInstance().saveCategories(database, manCategory,
                            "ManCategory",
                            manCategoryItems, "ManSubCategory");
                }
                handler.post(afterLoad);
            }
        });

        afterLoad = new Runnable() {
            @Override
            public void run() {
                // The editor is opened and the dialog dismissed only when items exist.
                if (manCategoryItems != null && manCategoryItems.size() > 0) {
                    startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));
                    progressDialog.dismiss();
                }
            }
        };
        imageThread.start();
    }

    /**
     * Mirrors loadManCategories for the women data, using the "WomenCategory" and
     * "WomenSubCategory" tables and opening AvatarActivityWOMEN.
     */
    synchronized private void loadWomenCategories(final int categoryCount) {
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SubCategoryImageFetcher loader = new SubCategoryImageFetcher();
                ArrayList<ImageList> imageList = new ArrayList<>();
                for (int i = 0; i < categoryCount; i++) {
                    imageList.add(loader.loadSubCategoryImages(CategoryActivity.this,
                            womenCategory.subCategoryIds[i]));
                }

                if (imageList.size() > 0) {
                    womenCategoryItems = imageList;
                    DatabaseManager.getInstance().saveCategories(database, womenCategory,
                            "WomenCategory",
                            womenCategoryItems, "WomenSubCategory");
                }
                handler.post(afterLoad);
            }
        });

        afterLoad = new Runnable() {
            @Override
            public void run() {
                if (womenCategoryItems != null && womenCategoryItems.size() > 0) {
                    startActivity(new Intent(CategoryActivity.this, AvatarActivityWOMEN.class));
                    progressDialog.dismiss();
                }
            }
        };
        imageThread.start();
    }

    /**
     * Runs only when the ManCategory table already has rows. The server version is fetched on a
     * worker thread and decides between the cached tables and a fresh network load.
     */
    synchronized private void checkManCategoryVersion() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int newVersion = new VersionChecker().fetchVersion(CategoryActivity.this);
                // For example, cached version 3 with server version 3 loads from the database,
                // while server version 4 clears the tables, stores 4 and starts a full load.
                if (newVersion <= apiVersionMan) {
                    manCategory = DatabaseManager.getInstance().loadCategory(database,
                            "ManCategory");
                    manCategoryItems = DatabaseManager.getInstance().loadSubCategories(database,
                            "ManSubCategory", manCategory);

                    // The editor opens only when the database holds sub-category rows, but the
                    // dialog is dismissed either way.
                    if (manCategoryItems.size() > 0) {
                        startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));
                    }
                    progressDialog.dismiss();

                } else {
                    DatabaseManager.getInstance().resetTables(database);
                    // Stores the new version before the reload, so the next check compares against
                    // it.
                    prefs.edit().putInt("ApiVersionMAN", newVersion).commit();
                    startCategoryLoad(manRequestCode);
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_category);
        progressLayout = findViewById(R.id.progressLayout);

        // The sticker preferences are read here because createStickerPack uses stickerPath and
        // lastId when the tray task runs 200 ms later.
        stickerPrefs = getSharedPreferences("MySticker", Context.MODE_PRIVATE);
        stickerPath = stickerPrefs.getString("StickerPath", "");
        lastId = stickerPrefs.getInt("LastId", 1);

        // progressLayout stays visible until SendStickerTask finishes registering the sticker
        // pack.
        progressLayout.setVisibility(View.VISIBLE);

        feedbackIcon = findViewById(R.id.feedbackClickHome);

        // The handler belongs to the main thread, so runOnUiThread runs loadTrayIcon at once; the
        // 200 ms delay only lets onCreate finish first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadTrayIcon();
                    }
                });
            }
        }, 200);

        Typeface medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView cameraText = findViewById(R.id.text_camera);
        cameraText.setTypeface(medium);
        TextView galleryText = findViewById(R.id.text_gallery);
        galleryText.setTypeface(medium);
        TextView feedbackText = findViewById(R.id.text_feedback);
        feedbackText.setTypeface(medium);


        pagerAdapter = new BannerPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        final Handler sliderHandler = new Handler();

        // Shows page sliderPosition and then advances it; with 3 banners it shows pages 0, 1 and
        // 2, resets to 0 and shows 0 again.
        final Runnable sliderRunnable = new Runnable() {
            @Override
            public void run() {
                if (sliderPosition == BannerPagerAdapter.bannerIds.length) {
                    sliderPosition = 0;
                }

                viewPager.setCurrentItem(sliderPosition++, true);
            }
        };

        sliderTimer = new Timer();
        // The Timer fires on its own thread after 500 ms and then every 3000 ms, so each tick is
        // posted to sliderHandler to move the ViewPager on the main thread.
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sliderHandler.post(sliderRunnable);
            }
        }, 500, 3000);


        adContainer = findViewById(R.id.rl_nativeAdContainer);
        adView = new AdView(CategoryActivity.this);
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adViewParams);
        adContainer.addView(adView);
        adView.setBackgroundColor(Color.TRANSPARENT);
        // Full-width banner whose height comes from the size250 integer resource.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, getResources().getInteger(R.integer.size250)));
        adView.setAdUnitId(getResources().getString(R.string.bannerAds));
        bannerAdRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerAdRequest);

        getResources().getIntArray(R.array.SdkKit);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        apiVersionMan = prefs.getInt("ApiVersionMAN", 1);
        prefs.getInt("ApiVersionWOMEN", 1);

        // DatabaseManager was initialized in Controller.onCreate, which runs before any activity,
        // so the instance exists here.
        database = DatabaseManager.getInstance().acquireDatabase();

        progressDialog = new ProgressDialog(this);

        // Loaded now so it may be ready when the gallery button checks isLoaded().
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interAds));
        interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        // The cast requires the app's Application class to be Controller, which owns the cached
        // trackers.
        Tracker tracker = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("Home Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slider timer runs on its own thread, so it is stopped with the screen.
        sliderTimer.cancel();
    }

    /**
     * Scales the tray icon to 96 by 96 on the calling thread, writes it as tray.png in the app
     * files directory on a background thread, then starts SendStickerTask with that path from the
     * UI thread.
     */
    class TrayIconTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog loadingDialog;
        Bitmap trayBitmap = null;
        String trayPath = null;

        public TrayIconTask(Bitmap trayIcon) {
            trayBitmap = Bitmap.createScaledBitmap(trayIcon, 96, 96, true);
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        protected Void doInBackground(Void... params) {
            File folder = new File("" + getFilesDir());
            if (!folder.exists())
                folder.mkdirs();
            try {
                this.trayPath = folder.getAbsolutePath() + "/tray.png";
            } catch (Exception e) {

            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(this.trayPath);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                this.trayBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If the stream could not be opened, out is still null; the Throwable catch
                    // also absorbs that case.
                    out.close();
                } catch (Throwable ignore) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("FileName", ":" + this.trayPath);
            // loadingDialog was created in onPreExecute, which runs before doInBackground, so it
            // exists here.
            loadingDialog.dismiss();
            // Chaining here ensures the tray file is written before the sticker pack refers to it.
            new SendStickerTask(CategoryActivity.this, this.trayPath).execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(CategoryActivity.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }
    }

    /**
     * If the asset cannot be read, the error is logged and trayIcon stays null.
     */
    private void loadTrayIcon() {
        Bitmap trayIcon = null;
        try {
            // Decodes the tray icon bundled in the app assets.
            trayIcon = BitmapFactory.decodeStream(getAssets().open("tray_icon.png"));
        } catch (IOException e) {
            Log.e("CategoryActivity", e.getMessage());
        }

        new TrayIconTask(trayIcon).execute();
    }

    public void homeMenuClick(final View view) {
        // Each action runs 300 ms after the tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                switch (view.getId()) {
                    case R.id.cameraClickHome:
                        intent = new Intent(CategoryActivity.this, MyWork.class);
                        startActivity(intent);
                        break;

                    case R.id.feedbackClickHome:
                        intent = new Intent(CategoryActivity.this, Banneractivity.class);
                        startActivity(intent);
                        break;

                    case R.id.galleryClickHome:
                        // The row count of ManCategory decides whether cached data exists to check
                        // against the server version.
                        Cursor man = database.rawQuery("SELECT * FROM ManCategory", null);
                        // A network connection is required for every route, even when the data is
                        // already in memory.
                        if (NetworkUtils.isNetworkAvailable(CategoryActivity.this)) {
                            if (manCategoryItems != null) {
                                startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));
                            } else if (man.getCount() != 0) {
                                progressDialog.setMessage("Please wait it will take few seconds...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // Cached rows exist, so the server version decides between reusing
                                // them and reloading.
                                checkManCategoryVersion();
                            } else {
                                progressDialog.setMessage("Please wait it will take few seconds...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // No cached rows, so categories and images are fetched from the
                                // server.
                                startCategoryLoad(manRequestCode);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage("No internet connection!");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }
                        // Closed after whichever branch ran, including the offline alert.
                        man.close();

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        break;
                }
            }
        }, 300);
    }

    public void menuClick(View view) {
        // Handled cases fall through to close the floating menu; an unknown id returns early and
        // leaves it open.
        switch (view.getId()) {
            case R.id.invitefriendClick:
                String app_url = "I just love " + getResources().getString(R.string.app_name) + " App and hope you will love it too. \n https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(share, "Share App Via"));
                break;

            case R.id.rateusClick:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app first and falls back to the store web page when no app
                    // handles the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.moreappClick:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample.Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample.Studio")));
                }
                break;

            case R.id.privacypolicyClick:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/")));
                break;

            default:
                return;
        }
        ((FloatingActionMenu) findViewById(R.id.menu_red)).close(true);
    }

    @Override
    public void onBackPressed() {
        // An open floating menu is closed first, and only a closed menu lets back presses count
        // toward leaving.
        if (((FloatingActionMenu) findViewById(R.id.menu_red)).isOpened()) {
            ((FloatingActionMenu) findViewById(R.id.menu_red)).close(true);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(CategoryActivity.this, getResources().getString(R.string.pressback),
                        Toast.LENGTH_SHORT).show();
                // Clears the flag after 2 seconds, so a second press later than that shows the
                // toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Registers the sticker pack on a background thread and hides progressLayout once it is done.
     */
    public class SendStickerTask extends AsyncTask {
        /**
         * Holds the tray image path.
         */
        private String trayPath;

        public SendStickerTask(Context context, String trayPath) {
            this.trayPath = trayPath;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The tray image goes in as a file URI of the path written by TrayIconTask.
            createStickerPack("CustomsEmoji", "Emoji Maker", "Sticker", Uri.fromFile(new File(trayPath)));
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Hides the layout made visible in onCreate, ending the start-up loading state.
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }
}
