/*
 * Runs the avatar flow against a local EmojiService serving a temporary copy of the stub data.
 * Tapping the home gallery tile loads the categories into the ManCategory and ManSubCategory
 * tables and into CategoryActivity's static fields, then opens AvatarActivityMAN. Tests rewrite
 * version.txt and categories.tsv in the copy to check caching by version, error handling and the
 * layer layout, and they drive the maker's tabs, grids and save button. setUp resets app state and
 * empties the tables, so each test starts with no cached rows.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.zalberen.emojimaker.database.DatabaseManager;
import com.zalberen.emojimaker.server.CategoryLoader;

import emojiservice.EmojiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/** Jobs 3 (gallery tile), 4 and 5: avatar data from the web service stand-in, and the maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    private Path data;
    private EmojiService server;
    private SQLiteDatabase database;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary copy per test lets serve() and the layout test rewrite files without
        // touching the stubs.
        data = Files.createTempDirectory("emoji-service");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/emoji-service/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(Paths.get("stubs/emoji-service/data").relativize(file).toString());
                // The walk's root maps to the temporary directory itself and is skipped.
                // Files.copy on a subdirectory creates it empty, and does so before its files,
                // since the walk visits parents first.
                if (!Files.isDirectory(copy)) {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new EmojiService(data, 80);
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.resetAppState();
        TestSupport.grantStorage();
        database = DatabaseManager.getInstance().acquireDatabase();
        DatabaseManager.getInstance().resetTables(database);
    }

    @After
    public void tearDown() {
        // Each test starts its own EmojiService, so each one must be stopped here.
        server.stop();
    }

    /** Opens home, taps the gallery tile and returns what it started, or null after 10 s. */
    private Intent tapGallery() {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        home.findViewById(R.id.galleryClickHome).performClick();
        // Waits until the tap has started an activity; peek leaves the intent in place for the get
        // below.
        TestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    private void serve(String version, String leaveOutCategory) throws Exception {
        Files.write(data.resolve("version.txt"), version.getBytes());
        List<String> lines = Files.readAllLines(data.resolve("categories.tsv"));
        // Drops every line naming the category between tabs; leaving out Eye removes each line
        // containing a tab, Eye and a tab.
        lines.removeIf(line -> line.contains("\t" + leaveOutCategory + "\t"));
        Files.write(data.resolve("categories.tsv"), lines);
    }

    @Test
    public void firstTapLoadsTheServiceDataSavesItAndOpensTheMaker() {
        assertEquals(AvatarActivityMAN.class.getName(), tapGallery().getComponent().getClassName());
        // Seven categories and 16 subcategory rows come from the stub data; category 1 is Skin
        // Color, with three colours.
        assertEquals(7, rows("ManCategory"));
        assertEquals(16, rows("ManSubCategory"));
        assertEquals("Skin Color", CategoryActivity.manCategory.names[1]);
        assertEquals(3, CategoryActivity.manCategoryItems.get(1).colorCodes.size());
    }

    @Test
    public void cachedRowsOfTheSameVersionAreReadFromTheDatabase() throws Exception {
        tapGallery();
        // Clearing the items in memory makes the next tap go back to the loader.
        CategoryActivity.manCategoryItems = null;
        // The version stays 1 while Eye is removed from the service, yet seven names and two
        // images at index 2 are still expected, so they must come from the cached rows.
        serve("1", "Eye");
        assertEquals(AvatarActivityMAN.class.getName(), tapGallery().getComponent().getClassName());
        assertEquals(7, CategoryActivity.manCategory.names.length);
        assertEquals(2, CategoryActivity.manCategoryItems.get(2).imageNames.size());
    }

    @Test
    public void aNewerVersionClearsTheTablesAndLoadsAgain() throws Exception {
        tapGallery();
        CategoryActivity.manCategoryItems = null;
        // Version 2 makes the loader clear the tables and load again without Eye: rows drop from 7
        // to 6 categories and from 16 to 14 subcategories, and ApiVersionMAN is saved as 2.
        serve("2", "Eye");
        assertEquals(AvatarActivityMAN.class.getName(), tapGallery().getComponent().getClassName());
        assertEquals(6, rows("ManCategory"));
        assertEquals(14, rows("ManSubCategory"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("ApiVersionMAN", 1));
    }

    @Test
    public void anErrorMessageOrAServerDownGivesNoRowsAndNoScreen() {
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(0, new CategoryLoader().loadCategories(home, 5));
        assertNull(CategoryActivity.manCategory);

        server.stop();
        assertNull(tapGallery());
        assertEquals(0, rows("ManCategory"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void layersAfterAThreeSlotOneKeepTheirOwnViewsAndTypes() throws Exception {
        List<String> lines = Files.readAllLines(data.resolve("categories.tsv"));
        // Moves the line at index 6 to index 1, where it becomes category 0 and is expected to be
        // a FullView; the added Dress line gives one more category.
        lines.add(1, lines.remove(6));
        lines.add("0\tDress\t4\t2\tOtherView\tImage\t1\tdress1a.png");
        Files.write(data.resolve("categories.tsv"), lines);
        tapGallery();
        AvatarActivityMAN maker = Robolectric.buildActivity(AvatarActivityMAN.class).setup().get();
        new CategoryLoader().loadCategories(maker, 0);
        assertEquals("FullView", CategoryActivity.manCategory.viewTypes[0]);

        List<Integer> offsets = CategoryActivity.manCategory.offsets;
        // The categories at offsets 1 and 2 share one ImageView in avatarViews.
        assertSame(AvatarActivityMAN.avatarViews.get(offsets.get(1)), AvatarActivityMAN.avatarViews.get(offsets.get(2)));
        // Item 0 of tab 5 must tint the layer at offset 4 and leave the one at offset 3 untouched.
        grid(maker, 5).performItemClick(null, 0, 0);
        assertNotNull(AvatarActivityMAN.avatarViews.get(offsets.get(4)).getColorFilter());
        assertNull(AvatarActivityMAN.avatarViews.get(offsets.get(3)).getColorFilter());
    }

    @Test
    public void makerTintsLoadsLayersAndSavesTheAvatar() {
        tapGallery();
        AvatarActivityMAN maker = Robolectric.buildActivity(AvatarActivityMAN.class).setup().get();
        TabLayout tabs = maker.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Dress", tabs.getTabAt(5).getText().toString());
        assertEquals("hit screenview Heart Emoji Screen for UA-XXXXXXXXX-X",
                ShadowLog.getLogsForTag("Tracker").get(ShadowLog.getLogsForTag("Tracker").size() - 1).msg);

        // Dress's first layer slot; dress + 1 and dress + 2 are its next two layers.
        int dress = CategoryActivity.manCategory.offsets.get(5);
        // Item 2 of the Skin Color tab tints Dress layers 0 and 2 but leaves layer 1 untinted.
        grid(maker, 1).performItemClick(null, 2, 2);
        assertNotNull(AvatarActivityMAN.avatarViews.get(dress).getColorFilter());
        assertNull(AvatarActivityMAN.avatarViews.get(dress + 1).getColorFilter());
        assertNotNull(AvatarActivityMAN.avatarViews.get(dress + 2).getColorFilter());

        grid(maker, 5).performItemClick(null, 1, 1);
        // Waits until the picked item's image has loaded into layer dress + 1 and its pixel at
        // (100, 170) is rgb(40, 120, 200).
        assertTrue(TestSupport.await(() -> torsoColor(dress + 1) == Color.rgb(40, 120, 200)));

        File[] before = TestSupport.appDir().listFiles();
        maker.findViewById(R.id.rlNext).performClick();
        // Saving writes one new file to the app directory and starts MyWork; returning from MyWork
        // with request code 111 then finishes the maker.
        TestSupport.runFor(400);
        assertEquals(before.length + 1, TestSupport.appDir().listFiles().length);
        Intent myWork = shadowOf(maker).getNextStartedActivity();
        assertEquals(MyWork.class.getName(), myWork.getComponent().getClassName());
        shadowOf(maker).receiveResult(myWork, 111, null);
        assertTrue(maker.isFinishing());
    }

    private static GridView grid(AvatarActivityMAN maker, int section) {
        ((ViewPager) maker.findViewById(R.id.container)).setCurrentItem(section);
        TestSupport.runFor(100);
        for (Fragment fragment : maker.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their section_number argument, not by their position in the
            // manager's list.
            if (fragment.getArguments().getInt("section_number") == section) {
                return fragment.getView().findViewById(R.id.gridViewCategory);
            }
        }
        throw new AssertionError("no tab " + section);
    }

    private static int torsoColor(int slot) {
        // Returns 0 while the slot holds no bitmap; 0 never equals the expected colour, so the
        // wait keeps polling.
        if (!(AvatarActivityMAN.avatarViews.get(slot).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        return ((BitmapDrawable) AvatarActivityMAN.avatarViews.get(slot).getDrawable()).getBitmap().getPixel(100, 170);
    }
}
