/*
 * Covers SaveActivity, MyViewActivity, SaveImages and BitmapDecoder. Before each test, storage is
 * granted and BitmapHolder.bitmap is set to a red 80 by 60 bitmap. SaveActivity uses that image to
 * save, share and set as wallpaper. Two shadows replace WallpaperManager.setBitmap: one keeps the
 * bitmap and one throws. Share flows write into a MediaStore row whose stream firstMediaRow
 * registers, so the written bytes can be checked. NATIVE graphics mode makes compress and decode
 * produce real data.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalberen.emojimaker.imaging.BitmapDecoder;
import com.zalberen.emojimaker.imaging.BitmapHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** Jobs 10, 11 and 12: the save screen, the saved images viewer and the saved GIF list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.grantStorage();
        // BitmapHolder.bitmap is static, so it is set again here after any test that clears it.
        BitmapHolder.bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        BitmapHolder.bitmap.eraseColor(Color.RED);
    }

    /** The first MediaStore row the app inserts, with a stream that keeps what is written to it. */
    private Uri firstMediaRow(ByteArrayOutputStream written) {
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Registering the stream makes anything written to that URI land in the given buffer.
        shadowOf(app.getContentResolver()).registerOutputStream(row, written);
        return row;
    }

    private static File writePng(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the dimensions matter here; the pixels are left blank.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Robolectric's own wallpaper shadow can't load on SDK 35 (it names an SDK 36 class), so this one
     * stands for the system wallpaper service: it keeps the bitmap it is given.
     */
    @Implements(WallpaperManager.class)
    public static class HomeWallpaper {
        /**
         * Static so the test can read the last bitmap handed to the service.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            bitmap = fullImage;
            return 1;
        }
    }

    @Test
    @Config(shadows = HomeWallpaper.class)
    public void saveScreenSavesSharesSetsTheWallpaperAndGoesHome() {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        // Counting first makes the check work no matter what the folder already holds.
        int before = TestSupport.appDir().list().length;
        save.findViewById(R.id.rlSave).performClick();
        TestSupport.runFor(400);
        assertEquals(before + 1, TestSupport.appDir().list().length);
        // The last broadcast must be a media scan, so the saved file is announced to the media
        // store.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Uri row = firstMediaRow(jpeg);
        save.findViewById(R.id.rlShare).performClick();
        TestSupport.runFor(400);
        Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A JPEG stream begins with the 0xFF byte of its start marker, so the shared image was
        // written as JPEG into the first row.
        assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));

        save.findViewById(R.id.rlSetWall).performClick();
        TestSupport.runFor(400);
        // A red pixel shows that the holder's bitmap reached the wallpaper service.
        assertEquals(Color.RED, HomeWallpaper.bitmap.getPixel(10, 10));

        save.findViewById(R.id.rlHome).performClick();
        // Time is advanced long enough for the home confirmation dialog to be showing before its
        // positive button is clicked.
        TestSupport.runFor(2400);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.runFor(100);
        // Confirming home sets result code 111.
        assertEquals(111, shadowOf(save).getResultCode());
    }

    /** A wallpaper service that can't take the bitmap. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaper {
        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            throw new IOException("refused");
        }
    }

    @Test
    @Config(shadows = RefusingWallpaper.class)
    public void saveScreenWithoutAnImageOrARefusedWallpaperEndsItsStep() {
        // With no image, save must toast and write no file.
        BitmapHolder.bitmap = null;
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.rlSave).performClick();
        TestSupport.runFor(400);
        assertEquals("No image!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.appDir().list().length);

        // With an image present but the wallpaper service refusing it, the most recent dialog must
        // have closed, so the step does not stay stuck.
        BitmapHolder.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        save.findViewById(R.id.rlSetWall).performClick();
        TestSupport.runFor(400);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewerListsTheSavedFilesAndSharesATappedOne() throws Exception {
        writePng(new File(TestSupport.appDir(), "a.png"), 40, 40);
        writePng(new File(TestSupport.appDir(), "b.png"), 40, 40);
        MyViewActivity viewer = Robolectric.buildActivity(MyViewActivity.class).setup().get();
        GridView grid = viewer.findViewById(R.id.savelist);
        // Two saved files give two grid items.
        assertEquals(2, grid.getAdapter().getCount());

        ByteArrayOutputStream snapshot = new ByteArrayOutputStream();
        Uri row = firstMediaRow(snapshot);
        // Clicking position 1 shares that file, so a non-empty snapshot shows the image was
        // written into the row.
        grid.performItemClick(null, 1, 1);
        assertTrue(snapshot.size() > 0);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void viewerWithNothingSavedSaysSo() {
        Robolectric.buildActivity(MyViewActivity.class).setup();
        assertEquals("No saved image!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifListShowsGifsAndFoldersHoldingThemAndRecordsATap() throws Exception {
        // A real GIF, a PNG, an empty c.GIF, a folder sub1 with an empty d.gif and an empty folder
        // sub2; only a.gif and sub1 are expected as entries.
        File dir = TestSupport.appDir();
        try (InputStream gif = app.getResources().openRawResource(R.drawable.valentine1)) {
            Files.write(new File(dir, "a.gif").toPath(), gif.readAllBytes());
        }
        writePng(new File(dir, "b.png"), 10, 10);
        new File(dir, "c.GIF").createNewFile();
        new File(dir, "sub1").mkdir();
        new File(dir, "sub1/d.gif").createNewFile();
        new File(dir, "sub2").mkdir();
        SaveImages list = Robolectric.buildActivity(SaveImages.class).setup().get();
        assertEquals(2, list.entries.size());

        // The order of entries is not fixed, so the index of sub1 is found first.
        int sub1 = list.entries.get(0).getPath().endsWith("sub1") ? 0 : 1;
        TestSupport.tapItem(list.findViewById(R.id.recyclerView), sub1);
        // Tapping a folder records its path in the static selectedPath.
        assertEquals(new File(dir, "sub1").getPath(), SaveImages.selectedPath);
        assertTrue(list.entries.get(1 - sub1).getPath().endsWith("a.gif"));
        // The a.gif row's thumbnail must hold a decoded bitmap.
        ImageView thumb = list.recyclerView.findViewHolderForAdapterPosition(1 - sub1).itemView.findViewById(R.id.imageView_recycler);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void largeImagesDecodeAtAPowerOfTwoAboveTheRequest() throws Exception {
        File big = writePng(new File(app.getFilesDir(), "big.png"), 2000, 1600);
        // For 2000 by 1600 with a 500 by 500 request, a sample of 2 gives 1000 by 800, with both
        // sides at least 500. A sample of 4 would give 500 by 400, with the height below 500, so 2
        // is expected.
        Bitmap decoded = BitmapDecoder.decodeSampledBitmap(big.getPath(), 500, 500);
        assertEquals(1000, decoded.getWidth());
        assertEquals(800, decoded.getHeight());
    }
}
