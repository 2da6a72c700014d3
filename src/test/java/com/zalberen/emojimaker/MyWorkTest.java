/*
 * Exercises the MyWork screen over six PNGs that are written before every test. saveImages, open
 * and tap are static so that StickerTest can reuse them to fill and select the same grid. The
 * tests check the one-time tutorial dialog, newest-first order, the cap of five selected items and
 * its counter, and sharing the selection through a chooser, with temporary copies removed when the
 * result returns. They also check that delete removes only the selected files, and the back and
 * home rules. NATIVE graphics mode gives real PNG encoding and decoding.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.adapter.MyWorkAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Job 7: My Work's grid, tutorial, selection, share, delete, home and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkTest {
    /**
     * Index 0 is the oldest file. The grid lists newest first, so grid position p shows saved[5 -
     * p].
     */
    private File[] saved;

    /** Six saved images, oldest first, named by their timestamps as the app names them. */
    static File[] saveImages() throws Exception {
        TestSupport.grantStorage();
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) {
            // File i gets day i + 1 in its timestamp name, so a higher index means a newer file.
            files[i] = new File(TestSupport.appDir(), "2026-01-0" + (i + 1) + "-10-00-00.png");
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // The red channel steps through 0, 40, 80 and so on up to 200, so each image differs.
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // PNG is lossless, so the quality argument has no effect on the bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return files;
    }

    static MyWork open() {
        MyWork myWork = Robolectric.buildActivity(MyWork.class).setup().get();
        // A short time advance lets the grid load the files before taps.
        TestSupport.runFor(200);
        return myWork;
    }

    static void tap(MyWork myWork, int position) {
        TestSupport.tapItem(myWork.findViewById(R.id.rv_recylerview), position);
    }

    @Before
    public void setUp() throws Exception {
        saved = saveImages();
    }

    @Test
    public void tutorialOnceNewestFirstAndAtMostFiveSelected() {
        MyWork myWork = open();
        // On first open, the tutorial dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int dialogs = ShadowDialog.getShownDialogs().size();
        myWork = open();
        // A second open shows no new dialog, so the tutorial is remembered across instances.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        MyWorkAdapter adapter = (MyWorkAdapter) ((RecyclerView) myWork.findViewById(R.id.rv_recylerview)).getAdapter();
        // The adapter's first file is the newest one.
        assertEquals(saved[5], adapter.files[0]);
        // The sixth tap is over the cap: it raises the toast and the count stays at 5.
        for (int i = 0; i < 6; i++) {
            tap(myWork, i);
        }
        assertEquals("Max limit exceed!", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ((TextView) myWork.findViewById(R.id.tvCount)).getText().toString());
        // Tapping an already selected item deselects it, taking the count from 5 to 4.
        tap(myWork, 2);
        assertEquals("4", ((TextView) myWork.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void shareSendsTheSelectedImagesAndDropsTheCopiesAfterwards() {
        MyWork myWork = open();
        tap(myWork, 0);
        tap(myWork, 3);
        myWork.findViewById(R.id.ivShare).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(myWork).getNextStartedActivityForResult();
        // Request code 321 is how MyWork matches the chooser's result to this share.
        assertEquals(321, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        // One temporary copy is kept per selected image, and the bounds decode shows each copy is
        // a PNG.
        assertEquals(2, myWork.shareFiles.size());
        File copy = myWork.shareFiles.get(0);
        assertTrue(copy.exists());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        // Delivering the chooser's result must delete the temporary copies.
        shadowOf(myWork).receiveResult(chooser.intent, MyWork.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void deleteRemovesExactlyTheSelectedFiles() {
        MyWork myWork = open();
        // Because the grid is newest first, positions 1 and 3 are saved[4] and saved[2]: 5 - 1 = 4
        // and 5 - 3 = 2.
        tap(myWork, 1);
        tap(myWork, 3);
        myWork.findViewById(R.id.ivDelete).performClick();
        assertFalse(saved[4].exists());
        assertFalse(saved[2].exists());
        assertTrue(saved[5].exists() && saved[3].exists() && saved[1].exists() && saved[0].exists());
    }

    @Test
    public void backHidesTheDeleteButtonFirstAndHomeAsksThenReturns111() {
        MyWork myWork = open();
        myWork.onBackPressed();
        // The first back press only hides the delete button and leaves the screen open.
        assertEquals(View.INVISIBLE, myWork.findViewById(R.id.fabdelete).getVisibility());
        assertFalse(myWork.isFinishing());

        Robolectric.buildActivity(CategoryActivity.class).setup();
        myWork.findViewById(R.id.ivHome).performClick();
        assertEquals("Do you want to go to home page?", TestSupport.latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.runFor(100);
        // Confirming the home dialog sets result code 111 before finishing.
        assertEquals(111, shadowOf(myWork).getResultCode());
        assertTrue(myWork.isFinishing());
    }
}
