/*
 * Runs a two-level emoji picker: a vertical list of category thumbnails and, once one is tapped, a
 * two-column grid of that category's drawables taken from the matching row of emojiSets. Tapping a
 * grid item shows it in a fullscreen preview dialog and opens its raw resource as selectedStream.
 * The dialog's save button hands that stream to SaveGifTask, which copies it off the UI thread
 * into a timestamped .gif file in a folder named after the app on external storage. The file's
 * FileProvider URI is kept in fileUri, which both blocks a repeat save of the same pick and is the
 * content the share button sends. The dialog views must be looked up in onCreate before any grid
 * tap, because the tap handlers attach listeners to them.
 */
package com.zalberen.emojimaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import com.zalberen.emojimaker.adapter.GifAdapter;
import com.zalberen.emojimaker.adapter.ImageAdapter;
import com.zalberen.emojimaker.listener.OnItemClickListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * Keeps the picker state in fields shared by the click handlers, the background save task and
 * onBackPressed; the handlers run on the UI thread, while saveStreamToFile runs on a worker thread
 * and writes gifPath and fileUri.
 */
public class Banneractivity extends AppCompatActivity {

    /**
     * Each row holds one category's drawable ids in the same order as categoryThumbs, so the
     * position tapped in the category list selects the row directly. Rows differ in length (27
     * pandas, 16 zombies, 25 in each of the rest), and the grid adapter receives the row itself,
     * so grid positions stay within that row's bounds.
     */
    public static final int[][] emojiSets = new int[][]{
            new int[]{
                    R.drawable.panda1, R.drawable.panda2, R.drawable.panda3, R.drawable.panda4,
                    R.drawable.panda5, R.drawable.panda6, R.drawable.panda7, R.drawable.panda8,
                    R.drawable.panda9, R.drawable.panda10, R.drawable.panda11, R.drawable.panda12,
                    R.drawable.panda13, R.drawable.panda14, R.drawable.panda15, R.drawable.panda16,
                    R.drawable.panda17, R.drawable.panda18, R.drawable.panda19, R.drawable.panda20,
                    R.drawable.panda21, R.drawable.panda22, R.drawable.panda23, R.drawable.panda24,
                    R.drawable.panda25, R.drawable.panda26, R.drawable.panda27},
            new int[]{
                    R.drawable.summer1, R.drawable.summer2, R.drawable.summer3, R.drawable.summer4,
                    R.drawable.summer5, R.drawable.summer6, R.drawable.summer7, R.drawable.summer8,
                    R.drawable.summer9, R.drawable.summer10, R.drawable.summer11, R.drawable.summer12,
                    R.drawable.summer13, R.drawable.summer14, R.drawable.summer15, R.drawable.summer16,
                    R.drawable.summer17, R.drawable.summer18, R.drawable.summer19, R.drawable.summer20,
                    R.drawable.summer21, R.drawable.summer22, R.drawable.summer23, R.drawable.summer24,
                    R.drawable.summer25},
            new int[]{
                    R.drawable.valentine1, R.drawable.valentine2, R.drawable.valentine3, R.drawable.valentine4,
                    R.drawable.valentine5, R.drawable.valentine6, R.drawable.valentine7, R.drawable.valentine8,
                    R.drawable.valentine9, R.drawable.valentine10, R.drawable.valentine11, R.drawable.valentine12,
                    R.drawable.valentine13, R.drawable.valentine14, R.drawable.valentine15, R.drawable.valentine16,
                    R.drawable.valentine17, R.drawable.valentine18, R.drawable.valentine19, R.drawable.valentine20,
                    R.drawable.valentine21, R.drawable.valentine22, R.drawable.valentine23, R.drawable.valentine24,
                    R.drawable.valentine25},
            new int[]{
                    R.drawable.manbeard1, R.drawable.manbeard2, R.drawable.manbeard3, R.drawable.manbeard4,
                    R.drawable.manbeard5, R.drawable.manbeard6, R.drawable.manbeard7, R.drawable.manbeard8,
                    R.drawable.manbeard9, R.drawable.manbeard10, R.drawable.manbeard11, R.drawable.manbeard12,
                    R.drawable.manbeard13, R.drawable.manbeard14, R.drawable.manbeard15, R.drawable.manbeard16,
                    R.drawable.manbeard17, R.drawable.manbeard18, R.drawable.manbeard19, R.drawable.manbeard20,
                    R.drawable.manbeard21, R.drawable.manbeard22, R.drawable.manbeard23, R.drawable.manbeard24,
                    R.drawable.manbeard25},
            new int[]{
                    R.drawable.batman1, R.drawable.batman2, R.drawable.batman3, R.drawable.batman4,
                    R.drawable.batman5, R.drawable.batman6, R.drawable.batman7, R.drawable.batman8,
                    R.drawable.batman9, R.drawable.batman10, R.drawable.batman11, R.drawable.batman12,
                    R.drawable.batman13, R.drawable.batman14, R.drawable.batman15, R.drawable.batman16,
                    R.drawable.batman17, R.drawable.batman18, R.drawable.batman19, R.drawable.batman20,
                    R.drawable.batman21, R.drawable.batman22, R.drawable.batman23, R.drawable.batman24,
                    R.drawable.batman25},
            new int[]{
                    R.drawable.zombie1, R.drawable.zombie2, R.drawable.zombie3, R.drawable.zombie4,
                    R.drawable.zombie5, R.drawable.zombie6, R.drawable.zombie7, R.drawable.zombie8,
                    R.drawable.zombie9, R.drawable.zombie10, R.drawable.zombie11, R.drawable.zombie12,
                    R.drawable.zombie13, R.drawable.zombie14, R.drawable.zombie15, R.drawable.zombie16,},
            new int[]{
                    R.drawable.cake1, R.drawable.cake2, R.drawable.cake3, R.drawable.cake4,
                    R.drawable.cake5, R.drawable.cake6, R.drawable.cake7, R.drawable.cake8,
                    R.drawable.cake9, R.drawable.cake10, R.drawable.cake11, R.drawable.cake12,
                    R.drawable.cake13, R.drawable.cake14, R.drawable.cake15, R.drawable.cake16,
                    R.drawable.cake17, R.drawable.cake18, R.drawable.cake19, R.drawable.cake20,
                    R.drawable.cake21, R.drawable.cake22, R.drawable.cake23, R.drawable.cake24,
                    R.drawable.cake25},
            new int[]{
                    R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
                    R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8,
                    R.drawable.heart9, R.drawable.heart10, R.drawable.heart11, R.drawable.heart12,
                    R.drawable.heart13, R.drawable.heart14, R.drawable.heart15, R.drawable.heart16,
                    R.drawable.heart17, R.drawable.heart18, R.drawable.heart19, R.drawable.heart20,
                    R.drawable.heart21, R.drawable.heart22, R.drawable.heart23, R.drawable.heart24,
                    R.drawable.heart25},
            new int[]{
                    R.drawable.wolverin1, R.drawable.wolverin2, R.drawable.wolverin3, R.drawable.wolverin4,
                    R.drawable.wolverin5, R.drawable.wolverin6, R.drawable.wolverin7, R.drawable.wolverin8,
                    R.drawable.wolverin9, R.drawable.wolverin10, R.drawable.wolverin11, R.drawable.wolverin12,
                    R.drawable.wolverin13, R.drawable.wolverin14, R.drawable.wolverin15, R.drawable.wolverin16,
                    R.drawable.wolverin17, R.drawable.wolverin18, R.drawable.wolverin19, R.drawable.wolverin20,
                    R.drawable.wolverin21, R.drawable.wolverin22, R.drawable.wolverin23, R.drawable.wolverin24,
                    R.drawable.wolverin25},
            new int[]{
                    R.drawable.raccoon1, R.drawable.raccoon2, R.drawable.raccoon3, R.drawable.raccoon4,
                    R.drawable.raccoon5, R.drawable.raccoon6, R.drawable.raccoon7, R.drawable.raccoon8,
                    R.drawable.raccoon9, R.drawable.raccoon10, R.drawable.raccoon11, R.drawable.raccoon12,
                    R.drawable.raccoon13, R.drawable.raccoon14, R.drawable.raccoon15, R.drawable.raccoon16,
                    R.drawable.raccoon17, R.drawable.raccoon18, R.drawable.raccoon19, R.drawable.raccoon20,
                    R.drawable.raccoon21, R.drawable.raccoon22, R.drawable.raccoon23, R.drawable.raccoon24,
                    R.drawable.raccoon25},
            new int[]{
                    R.drawable.cupid1, R.drawable.cupid2, R.drawable.cupid3, R.drawable.cupid4,
                    R.drawable.cupid5, R.drawable.cupid6, R.drawable.cupid7, R.drawable.cupid8,
                    R.drawable.cupid9, R.drawable.cupid10, R.drawable.cupid11, R.drawable.cupid12,
                    R.drawable.cupid13, R.drawable.cupid14, R.drawable.cupid15, R.drawable.cupid16,
                    R.drawable.cupid17, R.drawable.cupid18, R.drawable.cupid19, R.drawable.cupid20,
                    R.drawable.cupid21, R.drawable.cupid22, R.drawable.cupid23, R.drawable.cupid24,
                    R.drawable.cupid25},
    };
    /**
     * Static, so there is one value for the whole process; it is set on each category tap and read
     * again when a grid item is tapped to look up the drawable.
     */
    public static int selectedCategoryIndex = 0;
    Dialog previewDialog;
    GifImageView dialogImage;
    /**
     * Opened from the raw resource of the last tapped emoji and read to its end by the save task.
     */
    InputStream selectedStream;
    /**
     * Absolute path of the most recent save target, built by saveStreamToFile.
     */
    String gifPath;
    LinearLayout closeLayout, saveLayout, shareLayout;
    RecyclerView categoryRecycler, emojiRecycler;
    GifAdapter emojiAdapter;
    ImageAdapter categoryAdapter;
    private RecyclerView.LayoutManager gridLayoutManager;
    /**
     * Null means the current pick has no saved file yet or its last save failed; it is cleared on
     * every grid tap and checked by the save and share buttons and by SaveGifTask.onPostExecute.
     */
    private Uri fileUri;
    /**
     * Created in SaveGifTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Returns the absolute path of dirName under the external storage root, creating that folder
     * and any missing parents first; a null name returns null without touching storage.
     */
    public static String getOrCreateDir(final String dirName) {
        if (dirName == null) {
            return null;
        } else {
            final File baseDirectory = Environment.getExternalStorageDirectory();
            final File file = new File(baseDirectory, dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Joins the directory, a timestamp and the extension, so buildOutputPath("Pics", "gif") gives
     * <storage root>/Pics/<yyyy-MM-dd-HH-mm-ss>.gif and creates the folder as a side effect. The
     * name changes only once per second, so two saves within the same second get the same path.
     */
    public static String buildOutputPath(final String directoryPath, final String extension) {
        return String.format("%s/%s.%s", getOrCreateDir(directoryPath), getTimestamp(), extension);
    }

    /**
     * This runs on the SaveGifTask worker thread. fileUri is assigned before any bytes are read
     * and set back to null if the copy below fails.
     */
    private void saveStreamToFile(final InputStream inputStream) {
        // The folder is named after the app's name string.
        gifPath = buildOutputPath(getApplicationContext().getString(R.string.app_name), "gif");
        // The URI is made before copying, so the path must lie under a location the FileProvider
        // with this authority is configured to serve, or getUriForFile throws
        // IllegalArgumentException.
        fileUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), new File(gifPath));

        try {
            final BufferedInputStream bis = new BufferedInputStream(inputStream);
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // read() returns one byte as 0 to 255, or -1 at end of stream, so the loop copies the
            // whole resource into memory one byte at a time before any file is opened.
            int result = bis.read();
            while (result != -1) {
                buf.write(result);
                result = bis.read();
            }
            // A FileOutputStream opened with only a path truncates an existing file, so a file
            // already at the same timestamped path is replaced.
            FileOutputStream fileOutputStream = new FileOutputStream(gifPath);
            fileOutputStream.write(buf.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();

            inputStream.close();

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            // Clearing the URI makes onPostExecute report the save as failed and keeps the share
            // button refusing.
            fileUri = null;
        } catch (final IOException e) {
            e.printStackTrace();
            fileUri = null;
        }
    }

    /**
     * Formats the current local time as year, month, day, hour, minute and second joined by
     * hyphens, which keeps the result usable as a file name. If formatting throws, it falls back
     * to the hex form of a random UUID's hash code, at most eight characters.
     */
    public static String getTimestamp() {
        try {
            final Calendar cal = Calendar.getInstance();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            return sdf.format(cal.getTime());
        } catch (final Exception e) {
            return Integer.toHexString(UUID.randomUUID().hashCode());
        }
    }

    /**
     * categoryRecycler lists the categories and emojiRecycler shows the emojis of the chosen
     * category.
     */
    private void setupCategoryList() {
        // categoryThumbs is already filled here, because instance field initializers run at
        // construction, before onCreate calls this method, even though the field is declared
        // further down.
        categoryAdapter = new ImageAdapter(categoryThumbs, getApplicationContext());
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.invalidate();
        // A category tap swaps the two lists in place and rebuilds the grid for that category; the
        // category list is only hidden, not removed.
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                categoryRecycler.setVisibility(View.INVISIBLE);
                emojiRecycler.setVisibility(View.VISIBLE);
                selectedCategoryIndex = position;
                // A fresh adapter and layout manager are made on every category tap, so the grid
                // always shows exactly the tapped row of emojiSets.
                emojiAdapter = new GifAdapter(emojiSets[selectedCategoryIndex], getApplicationContext());
                // Two columns, scrolling vertically; the staggered layout lets items in a column
                // have different heights.
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                emojiRecycler.invalidate();
                emojiRecycler.setLayoutManager(gridLayoutManager);
                emojiRecycler.setAdapter(emojiAdapter);

                // Here position is a grid position and indexes the same row the adapter was built
                // from.
                emojiAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // The preview shows the drawable, while the raw resource with the same id
                        // is opened as a byte stream for saving.
                        dialogImage.setImageResource(emojiSets[selectedCategoryIndex][position]);
                        selectedStream = getResources().openRawResource(emojiSets[selectedCategoryIndex][position]);
                        // Clearing fileUri marks the new pick as unsaved, so save is allowed again
                        // and share is refused until a save runs.
                        fileUri = null;
                        // The three button listeners are set again on each grid tap;
                        // setOnClickListener replaces the earlier listener, so each button acts on
                        // the latest pick only.
                        saveLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // fileUri is assigned on the worker thread at the start of the
                                // save, so a second tap while a save is running also takes the
                                // else branch.
                                if (fileUri == null) {
                                    new SaveGifTask().execute();
                                    // This toast appears as soon as the task is started; a failed
                                    // copy is reported separately by onPostExecute.
                                    Toast.makeText(getApplicationContext(), "Image Saved!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(Banneractivity.this, "Already saved!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        closeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewDialog.dismiss();
                            }
                        });
                        shareLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String mimeType = "image/gif";
                                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                // Share needs a URI produced by a save; the chooser receives that
                                // content URI with type image/gif.
                                if (fileUri != null) {
                                    Toast.makeText(Banneractivity.this, "Sharing Gif...", Toast.LENGTH_SHORT).show();
                                    intent.setType(mimeType);
                                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                    startActivity(Intent.createChooser(intent, "Share video using"));
                                } else {
                                    Toast.makeText(Banneractivity.this, "Please save gif first!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // show() comes last, after the image and all three listeners are in place.
                        previewDialog.show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category grid and shows the category list again. Only from the
        // category list does it ask to exit, and the negative button has no listener, so it just
        // dismisses the dialog.
        if (emojiRecycler.getVisibility() == View.VISIBLE) {
            emojiRecycler.setVisibility(View.GONE);
            categoryRecycler.setVisibility(View.VISIBLE);
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getString(R.string.Exit))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.no), null).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, or the framework throws; the
        // dialog below follows the same order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both recyclers live in this one layout and are switched by visibility rather than by
        // separate screens.
        setContentView(R.layout.banner_category);
        categoryRecycler = findViewById(R.id.recylerView);
        emojiRecycler = findViewById(R.id.recyclerViewCategory);
        // This only installs adapters and listeners; the dialog fields those listeners use are
        // read when an item is tapped, by which time the lines below have set them.
        setupCategoryList();
        // One dialog is made here and reused for every preview.
        previewDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Inflate the emoji preview dialog layout
        View view = getLayoutInflater().inflate(R.layout.dialog_emoji, null);
        previewDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(view);
        previewDialog.getWindow().setBackgroundDrawableResource(R.color.colorBack);
        // Look up the dialog's image and buttons
        dialogImage = previewDialog.findViewById(R.id.dialog_image);
        // These three views carry the close, save and share actions, whose listeners are set on
        // each grid tap.
        closeLayout = previewDialog.findViewById(R.id.close_image);
        saveLayout = previewDialog.findViewById(R.id.save_image);
        shareLayout = previewDialog.findViewById(R.id.shareApp);
    }

    /**
     * One thumbnail per category; its order must match the rows of emojiSets, since the tapped
     * position indexes that array.
     */
    public int[] categoryThumbs = new int[]{
            R.drawable.cat01panda,
            R.drawable.cat02summer,
            R.drawable.cat03valentine,
            R.drawable.cat04manbeard,
            R.drawable.cat05batman,
            R.drawable.cat06zombie,
            R.drawable.cat07cake,
            R.drawable.cat08heart,
            R.drawable.cat09wolverin,
            R.drawable.cat10raccoon,
            R.drawable.cat11cupid
    };

    /**
     * Runs saveStreamToFile off the UI thread; its parameter and result types carry no data, and
     * the outcome travels back through fileUri and gifPath.
     */
    private class SaveGifTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Reads the stream field at the moment the task runs, so it saves the latest grid
            // pick.
            saveStreamToFile(selectedStream);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs back on the UI thread after the copy, which is why the dialog and toast calls
            // are allowed here.
            progressDialog.dismiss();
            if (fileUri == null) {
                Toast.makeText(Banneractivity.this, "Gif not saved!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Logs the first progress value, so it relies on at least one value being passed in.
            Log.e("Progress Values", ":" + values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so back cannot dismiss it while the copy runs; the task dismisses it
            // in onPostExecute.
            progressDialog = new ProgressDialog(Banneractivity.this);
            progressDialog.setTitle("Please Wait !");
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
