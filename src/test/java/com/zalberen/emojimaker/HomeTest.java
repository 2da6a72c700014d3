/*
 * Tests the home screen, CategoryActivity, under Robolectric. Each test first resets app state and
 * grants storage, and startHome builds the activity and then advances time so that its start-up
 * work is done before any check. The tests cover the tray image and the sticker pack built from
 * the MySticker preferences, the two-press back rule, which activity each tile opens, the banner
 * slider timer across a recreate, and the dialog shown by the gallery tile when offline.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalberen.emojimaker.sticker.Sticker;
import com.zalberen.emojimaker.sticker.StickerPackRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/** Jobs 2 and 3: the home screen's start, its back rule and its camera, feedback and offline tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        TestSupport.grantStorage();
    }

    private CategoryActivity startHome() {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Advancing a second lets posted and background start-up work finish; the progress check
        // in the first test depends on it.
        TestSupport.runFor(1000);
        return home;
    }

    @Test
    public void startWritesTheTrayAndRegistersTheLastChunkOfStickers() {
        // Builds 32 comma-separated paths, S0 to S31. The expected pack, CustomsEmoji2 with two
        // stickers ending in S31, is the last chunk: 32 paths minus a full pack of 30 leaves S30
        // and S31.
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            paths.append(i == 0 ? "" : ",").append("/stickers/S").append(i).append(".webp");
        }
        // commit writes synchronously, so the values are in place before the activity reads them.
        app.getSharedPreferences("MySticker", Context.MODE_PRIVATE).edit()
                .putString("StickerPath", paths.toString()).putInt("LastId", 2).commit();

        CategoryActivity home = startHome();

        // inJustDecodeBounds reads only the header, which is enough to check that the tray is 96
        // by 96.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(app.getFilesDir(), "tray.png").getPath(), bounds);
        assertEquals(96, bounds.outWidth);
        assertEquals(96, bounds.outHeight);
        Sticker pack = StickerPackRegistry.getPacks().get(0);
        assertEquals("CustomsEmoji2", pack.getIdentifier());
        assertEquals(2, pack.getStickers().size());
        assertEquals("S31.webp", pack.getStickers().get(1).getIdentifier());
        // An INVISIBLE progress layout shows that the start-up work has ended.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        CategoryActivity home = startHome();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(app.getString(R.string.pressback), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and the third, within the window, finishes.
        TestSupport.runFor(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraAndFeedbackTilesOpenMyWorkAndTheGifBrowser() {
        CategoryActivity home = startHome();
        home.findViewById(R.id.cameraClickHome).performClick();
        // The tile starts its activity after a delay, so time is advanced before reading the
        // started intent.
        TestSupport.runFor(400);
        assertEquals(MyWork.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.feedbackClickHome).performClick();
        TestSupport.runFor(400);
        assertEquals(Banneractivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatingHomeKeepsTheBannersAndStopsTheOldSlider() {
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class).setup();
        TestSupport.runFor(1000);
        // Keeps the old instance's timer so it can still be tested after recreate replaces the
        // activity.
        Timer slider = controller.get().sliderTimer;
        controller.recreate();
        TestSupport.runFor(500);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which proves
        // the old instance stopped its slider.
        assertThrows(IllegalStateException.class, () -> slider.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        ViewGroup pager = controller.get().findViewById(R.id.pager);
        // The first page's first child must be an ImageView that still has a drawable after the
        // recreate.
        ImageView banner = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertNotNull(banner.getDrawable());
    }

    @Test
    public void galleryTileOfflineSaysSo() {
        CategoryActivity home = startHome();
        // A null active network makes the connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.galleryClickHome).performClick();
        TestSupport.runFor(400);
        assertEquals("No internet connection!", TestSupport.latestDialogMessage());
        // When offline, the tile shows only the dialog and starts no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
