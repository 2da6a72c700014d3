/*
 * Drives Banneractivity through Robolectric with storage granted before the activity is built.
 * Each test taps a row of the category list and then a cell of the emoji grid through
 * TestSupport.tapItem, then checks what the preview dialog's save, share and close actions do: the
 * toasts they raise and the GIF file they write. Saving finishes asynchronously, so the test polls
 * before reading activity.gifPath. The last test checks that back first leaves the grid for the
 * list, and only on a second press shows the exit dialog.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Job 6: categories, their emoji grid, the preview dialog's save and share, and back. */
@RunWith(RobolectricTestRunner.class)
public class GifBrowserTest {
    private Banneractivity activity;

    @Before
    public void setUp() {
        TestSupport.grantStorage();
        activity = Robolectric.buildActivity(Banneractivity.class).setup().get();
    }

    private void tap(int recycler, int position) {
        TestSupport.tapItem(activity.findViewById(recycler), position);
    }

    @Test
    public void savedEmojiIsTheGifAndSharesOnlyAfterSaving() throws Exception {
        // The list holds 11 categories, and tapping the one at position 2 must fill the grid with
        // 25 emoji.
        assertEquals(11, ((RecyclerView) activity.findViewById(R.id.recylerView)).getAdapter().getItemCount());
        tap(R.id.recylerView, 2);
        RecyclerView grid = activity.findViewById(R.id.recyclerViewCategory);
        assertEquals(25, grid.getAdapter().getItemCount());
        tap(R.id.recyclerViewCategory, 0);
        assertTrue(activity.previewDialog.isShowing());

        // Sharing before any save must be refused with a toast rather than starting a chooser.
        activity.shareLayout.performClick();
        assertEquals("Please save gif first!!", ShadowToast.getTextOfLatestToast());

        activity.saveLayout.performClick();
        // The save completes later, so await polls until the path is set and the file has bytes on
        // disk.
        TestSupport.await(() -> activity.gifPath != null && new File(activity.gifPath).length() > 0);
        byte[] raw;
        // The first emoji of that category is expected to be the valentine1 resource, and the
        // saved file must match it byte for byte, not be re-encoded.
        try (InputStream in = activity.getResources().openRawResource(R.drawable.valentine1)) {
            raw = in.readAllBytes();
        }
        assertTrue(activity.gifPath.startsWith(TestSupport.appDir().getPath()));
        // The file name must contain only digits and dashes before the .gif extension.
        assertTrue(activity.gifPath.matches(".*/[0-9-]+\\.gif"));
        assertArrayEquals(raw, Files.readAllBytes(new File(activity.gifPath).toPath()));
        // A second save of the same emoji is refused rather than writing another file.
        activity.saveLayout.performClick();
        assertEquals("Already saved!", ShadowToast.getTextOfLatestToast());

        activity.shareLayout.performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is the real send intent, with type
        // image/gif and a stream URI that ends in the saved file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(activity.gifPath).getName(), shared.getLastPathSegment());

        activity.closeLayout.performClick();
        assertTrue(!activity.previewDialog.isShowing());
    }

    @Test
    public void aGifThatCannotBeWrittenIsNotShared() throws Exception {
        File dir = TestSupport.appDir();
        // Replaces the app folder with a plain file of the same name so the GIF write fails; both
        // calls must succeed or the setup itself is wrong.
        assertTrue(dir.delete() && dir.createNewFile());
        tap(R.id.recylerView, 0);
        tap(R.id.recyclerViewCategory, 0);
        activity.saveLayout.performClick();
        assertTrue(TestSupport.await(() -> "Gif not saved!".equals(ShadowToast.getTextOfLatestToast())));
        activity.shareLayout.performClick();
        assertEquals("Please save gif first!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsFromTheGridToTheListThenAsksToExit() {
        tap(R.id.recylerView, 0);
        // The first back press only swaps the grid (GONE) for the list (VISIBLE).
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewCategory).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recylerView).getVisibility());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.Exit), TestSupport.latestDialogMessage());
        // button1 is the dialog's positive button, and runFor lets the finish it triggers run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.runFor(100);
        assertTrue(activity.isFinishing());
    }
}
