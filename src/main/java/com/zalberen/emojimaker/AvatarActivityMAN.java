/*
 * Builds a layered avatar editor whose layer layout comes from the static category data held by
 * CategoryActivity. On creation it stacks one ImageView per layer slot into four container layouts
 * and loads each slot's image with Picasso behind a full-screen progress dialog. A ViewPager of
 * AvatarFragment tabs lets the user tint slots by colour or swap their images, and both reach the
 * static avatarViews list through the category's offsets. The next button snapshots the composed
 * container into BitmapHolder, saves it as a timestamped PNG and opens MyWork, whose result code
 * 111 closes this screen.
 */
package com.zalberen.emojimaker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.zalberen.emojimaker.adapter.ColorAdapter;
import com.zalberen.emojimaker.adapter.LockedAdapter;
import com.zalberen.emojimaker.imaging.BitmapHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AvatarActivityMAN extends AppCompatActivity {

    /**
     * Set in onCreate, so it refers to the most recently created instance of this activity.
     */
    static AvatarActivityMAN instance;
    private RelativeLayout mainContainer, bgView, fullView, halfView, otherView;
    public static SharedPreferences preferences;
    /**
     * Static so the static AvatarFragment can reach it. Each index is one layer slot, and
     * offsets.get(i) is used as the index of layer i's first slot, so this list's order must match
     * the category's layer counts.
     */
    static ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();
    /**
     * Filled once by the pre-draw listener in onCreate; they stay 0 until the first frame is laid
     * out.
     */
    private int containerWidth, containerHeight;
    com.google.android.gms.ads.AdView adView;

    /**
     * Reassigned by every image-category fragment that builds its view, so it holds the latest one
     * created.
     */
    static LockedAdapter imageAdapter;
    private ImageView hideImageView;
    /**
     * Toggled inside onCreate's layer loop to skip exactly one view creation after a layer reuses
     * an earlier view.
     */
    private boolean createView = true;

    /**
     * Returns a non-cancelable, full-screen dialog with a transparent background showing
     * progress_layout. Because setCancelable(false) blocks the default back dismissal, callers add
     * their own key listener and dismiss it from Picasso callbacks.
     */
    public static Dialog createProgressDialog(Context context) {

        Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.progress_layout);

        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The window's current attributes are copied and then set back on the same window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    /**
     * Resolves folderName under the external storage root and creates it with any missing parents.
     * A null name returns null. The result of mkdirs is not checked, so if creation fails the path
     * is still returned and the later file open fails.
     */
    public static String getOrCreateDirectory(final String folderName) {
        if (folderName == null) {
            return null;
        }
        final File folder = new File(Environment.getExternalStorageDirectory(),
                folderName
        );
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Joins directory, a second-resolution timestamp and the extension. Two calls in the same
     * second yield the same path, so a second save then overwrites the first. A null folder gives
     * a path starting with "null".
     */
    public static String buildFilePath(final String folderName,
                                       final String extension) {
        return getOrCreateDirectory(folderName) + "/" +
                createTimestamp() +
                "." +
                extension;
    }

    /**
     * Formats the current time as yyyy-MM-dd-HH-mm-ss. If formatting throws, it falls back to the
     * hex form of a random UUID's hash.
     */
    public static String createTimestamp() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                    .format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            return Integer.toHexString(UUID.randomUUID().hashCode());
        }
    }

    /**
     * Reads BitmapHolder.bitmap, so it must run after headerClick has stored the snapshot there.
     * On success it broadcasts a media scan for the new file; both caught I/O failures only log
     * and show a toast.
     */
    private void saveImage() {

        String fileName = buildFilePath(getApplicationContext().getString(R.string.app_name), "png");

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);

            Bitmap bitmapCopy = BitmapHolder.bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmapCopy.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(fileName);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);

            this.sendBroadcast(mediaScanIntent);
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
     * The chosen action runs 350 ms later on the current thread's looper. rlBack goes through the
     * confirmation dialog in onBackPressed, while rlNext captures, saves and moves on to MyWork.
     */
    public void headerClick(final View v) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                switch (v.getId()) {

                    case R.id.rlBack:
                        onBackPressed();
                        break;

                    case R.id.rlNext:

                        // The drawing cache is copied before it is disabled, because disabling it
                        // discards the cached bitmap that getDrawingCache returned.
                        mainContainer.setDrawingCacheEnabled(true);
                        mainContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                        BitmapHolder.bitmap = mainContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                        mainContainer.setDrawingCacheEnabled(false);

                        saveImage();

                        Intent intent = new Intent(AvatarActivityMAN.this, MyWork.class);
                        // Request code 100 is the one onActivityResult checks.
                        startActivityForResult(intent, 100);

                        break;
                }
            }
        }, 350);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request 100 and result 111 closes the editor; any other result leaves
        // it open.
        if (requestCode == 100 && resultCode == 111) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: Yes finishes the activity, and No has a null listener, so it
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Do you want to close this page?");
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        builder.show();

    }


    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_avatar);

        final ArrayList<Drawable> images = new ArrayList<>();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int count = preferences.getInt("TotalCount", 0);

        instance = this;

        // Shows the interstitial only if CategoryActivity has already loaded it; nothing is loaded
        // here.
        InterstitialAd interstitialAd = CategoryActivity.interstitialAd;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        adView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);

        hideImageView = findViewById(R.id.hideImageView);

        mainContainer = findViewById(R.id.mainContainer);
        bgView = findViewById(R.id.bgView);
        fullView = findViewById(R.id.fullView);
        halfView = findViewById(R.id.halfView);
        otherView = findViewById(R.id.otherView);

        // The listener removes itself on its first call, so the container size is read once, after
        // the first layout. Returning true lets that frame draw.
        mainContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                mainContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                containerWidth = mainContainer.getMeasuredWidth();
                containerHeight = mainContainer.getMeasuredHeight();
                return true;
            }
        });

        // Cleared because the static list outlives earlier activity instances; otherwise the
        // offsets would index stale views.
        avatarViews.clear();

        // Slots are appended in layer order. A layer with count n adds n entries, so layer counts
        // 1 and 3 fill indices 0 and 1 to 3.
        if (CategoryActivity.manCategory.viewTypes != null) {

            for (int i = 0; i < CategoryActivity.manCategory.viewTypes.length; i++) {

                // A layer sharing its position with an earlier one reuses that layer's view
                for (int j = 0; j < i; j++) {
                    if (CategoryActivity.manCategory.layerPositions[j].equals(CategoryActivity.manCategory.layerPositions[i])) {
                        avatarViews.add(avatarViews.get(CategoryActivity.manCategory.offsets.get(j)));
                        // When this layer reuses an earlier view, the first k pass creates nothing
                        // and resets createView. For example, a layer with layerCounts "3" adds the
                        // reused view plus 2 new views, so it still takes 3 slots.
                        createView = false;
                        // Setting j to i ends the inner loop, so only the earliest layer with the
                        // same position is reused.
                        j = i;
                    }
                }

                // A layerCounts entry that is not an integer makes parseInt throw
                // NumberFormatException. A count of 0 adds no slot for that layer.
                for (int k = 0; k < Integer.parseInt(CategoryActivity.manCategory.layerCounts[i]); k++) {

                    if (createView) {

                        ImageView imageView = new ImageView(this);
                        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        avatarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageView.setLayoutParams(avatarLayoutParams);

                        // An unrecognised view type leaves the view without a parent, but it is
                        // still added to avatarViews, so the slot indices stay aligned.
                        if (CategoryActivity.manCategory.viewTypes[i].equals("BgView")) {
                            bgView.addView(imageView);
                        } else if (CategoryActivity.manCategory.viewTypes[i].equals("FullView")) {
                            fullView.addView(imageView);
                        } else if (CategoryActivity.manCategory.viewTypes[i].equals("HalfView")) {
                            halfView.addView(imageView);
                        } else if (CategoryActivity.manCategory.viewTypes[i].equals("OtherView")) {
                            otherView.addView(imageView);
                        }

                        avatarViews.add(imageView);

                        // imageNames[i] is a comma-separated list read by k. It needs at least
                        // layerCounts[i] entries, or imageUrls.get(k) throws
                        // IndexOutOfBoundsException.
                        List<String> imageUrls = Arrays.asList(CategoryActivity.manCategory.imageNames[i].split(","));

                        // Each slot gets its own dialog. Picasso's success or error callback
                        // dismisses it, so one failed download does not leave the screen blocked.
                        final Dialog dialog = createProgressDialog(this);
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                 KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                // Returning false lets the key event carry on after the dialog is
                                // dismissed.
                                return false;
                            }
                        });
                        dialog.show();

                        Picasso.get().load(imageUrls.get(k)).into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(Exception ex) {
                                dialog.dismiss();
                            }
                        });

                    } else {
                        createView = true;
                    }
                }
            }
        }

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        com.google.android.gms.analytics.Tracker t = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Heart Emoji Screen");

        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Being a static nested class, it keeps no reference to the activity and reads only the static
     * category data and avatarViews.
     */
    public static class AvatarFragment extends Fragment {

        public static AvatarFragment newInstance(int sectionNumber) {
            AvatarFragment fragment = new AvatarFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_avatar, container, false);
            final GridView gridView = rootView.findViewById(R.id.gridViewCategory);

            // The section number indexes manCategory's arrays and manCategoryItems alike, so both
            // must list categories in the same order.
            final int section = getArguments().getInt("section_number");

            AdapterView.OnItemClickListener gridViewOnItemClickListener;

            if (CategoryActivity.manCategory.categoryTypes[section].equals("Color")) {
                gridView.setAdapter(new ColorAdapter(getActivity(), CategoryActivity.manCategoryItems.get(section).colorCodes));

                gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                        // Skin colour tints every layer whose count is "3", using MULTIPLY on its
                        // first and third slot and leaving the middle one alone. For example,
                        // offset 4 tints views 4 and 6. Color.parseColor throws
                        // IllegalArgumentException on an unparsable colour code.
                        if (CategoryActivity.manCategory.names[section].toUpperCase().equals("SKIN COLOR")) {
                            for (int i = 0; i < CategoryActivity.manCategory.layerCounts.length; i++) {
                                if (CategoryActivity.manCategory.layerCounts[i].equals("3")) {

                                    avatarViews.get(CategoryActivity.manCategory.offsets.get(i) + 2).setColorFilter(Color.parseColor
                                            (CategoryActivity.manCategoryItems.get(section).colorCodes.get(position)), android.graphics.PorterDuff.Mode.MULTIPLY);

                                    avatarViews.get(CategoryActivity.manCategory.offsets.get(i) + 0).setColorFilter(Color.parseColor
                                            (CategoryActivity.manCategoryItems.get(section).colorCodes.get(position)), android.graphics.PorterDuff.Mode.MULTIPLY);

                                }
                            }
                        } else {
                            // Other colour categories tint the first view of their layer.
                            avatarViews.get(CategoryActivity.manCategory.offsets.get(section)).setColorFilter(Color.parseColor
                                    (CategoryActivity.manCategoryItems.get(section).colorCodes.get(position)), android.graphics.PorterDuff.Mode.MULTIPLY);
                        }

                    }
                };

            } else {

                imageAdapter = new LockedAdapter(getActivity(), CategoryActivity.manCategoryItems.get(section).imageThumbs);
                gridView.setAdapter(imageAdapter);

                gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                        // The tapped item lists one URL per slot, separated by commas. URL i goes
                        // into slot offsets.get(section) + i, so two URLs at offset 5 fill slots 5
                        // and 6. A list longer than the layer's slots reaches into the next
                        // layer's views.
                        List<String> imageUrls = Arrays.asList(CategoryActivity.manCategoryItems.get(section).imageNames.get(position).split(","));
                        for (int i = 0; i < imageUrls.size(); i++) {

                            final Dialog dialog = createProgressDialog(getActivity());
                            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                     KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                    }
                                    return false;
                                }
                            });
                            dialog.show();

                            RequestCreator requestCreator = Picasso.get().load(imageUrls.get(i));
                            // The slot's current drawable is used as the placeholder, so the old
                            // image stays visible until the new one arrives.
                            requestCreator.placeholder(avatarViews.get(CategoryActivity.manCategory.offsets.get(section) + i).getDrawable());

                            requestCreator.into(avatarViews.get(CategoryActivity.manCategory.offsets.get(section) + i), new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(Exception ex) {
                                    dialog.dismiss();
                                }
                            });

                        }
                    }
                };
            }

            gridView.setOnItemClickListener(gridViewOnItemClickListener);

            return rootView;
        }

    }

    /**
     * An inner class: each tab position maps to a fresh AvatarFragment for that section.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AvatarFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One fewer tab than there are category names, so the last name in names gets no tab.
            return CategoryActivity.manCategory.names.length - 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CategoryActivity.manCategory.names[position];
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner ad is paused and resumed in step with the activity lifecycle; onCreate must
        // have run first, since adView is assigned there.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
}
