/*
 * Tests turning selected My Work images into a WhatsApp sticker pack, and the
 * StickerContentProvider that serves it. setUp writes the six MyWorkTest images, resets app state
 * and registers a fresh CustomsEmoji1 pack. addSelection opens MyWork, selects the first count
 * grid items, taps the WhatsApp icon and waits for the progress layout to hide. The tests check
 * the webp files under files/Sticker, the paths in the MySticker preferences and the
 * ENABLE_STICKER_PACK request. They also check the refusals for too few items or no WhatsApp, the
 * move to a new pack id once a pack is full, and reads through the provider.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.zalberen.emojimaker.sp.StickerContentProvider;
import com.zalberen.emojimaker.sticker.Sticker;
import com.zalberen.emojimaker.sticker.StickerPackRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/** Jobs 8 and 9: stickers added to the WhatsApp pack, and the provider WhatsApp reads them from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /**
     * Must match both the authority MyWork sends with the pack and the one the provider is set up
     * under.
     */
    private static final String AUTHORITY = "com.zalberen.emojimaker.sp.StickerContentProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MySticker", Context.MODE_PRIVATE);
    private final File stickerDir = new File(app.getFilesDir(), "Sticker");
    private Sticker pack;

    @Before
    public void setUp() throws Exception {
        MyWorkTest.saveImages();
        TestSupport.resetAppState();
        pack = new Sticker("CustomsEmoji1", "Emoji Maker", "Sticker",
                Uri.fromFile(new File(app.getFilesDir(), "tray.png")), "", "", "", "", app);
        // Registering the pack lets MyWork add the selected images to it.
        StickerPackRegistry.addPack(pack);
    }

    private static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp is what makes the app see WhatsApp as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    private MyWork addSelection(int count) {
        MyWork myWork = MyWorkTest.open();
        for (int i = 0; i < count; i++) {
            MyWorkTest.tap(myWork, i);
        }
        myWork.findViewById(R.id.addWaIcon).performClick();
        // A hidden progress layout marks the end of the background work, so the checks wait for
        // it.
        TestSupport.await(() -> myWork.findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE);
        return myWork;
    }

    @Test
    public void threeSelectedBecomeWebpStickersAndThePackIsSentToWhatsApp() {
        installWhatsApp();
        MyWork myWork = addSelection(3);
        File[] webps = stickerDir.listFiles();
        // Each selected image becomes one webp file, 512 pixels wide.
        assertEquals(3, webps.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(webps[0].getPath(), bounds);
        assertEquals(512, bounds.outWidth);
        assertEquals("image/webp", bounds.outMimeType);
        assertEquals(3, pack.getStickers().size());
        // The saved path list is comma-separated, one entry per sticker.
        assertEquals(3, prefs.getString("StickerPath", "").split(",").length);

        ShadowActivity.IntentForResult enable = shadowOf(myWork).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.intent.getAction());
        // Request code 200 is how MyWork matches the enable result.
        assertEquals(200, enable.requestCode);
        assertEquals("CustomsEmoji1", enable.intent.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, enable.intent.getStringExtra("sticker_pack_authority"));
        // An OK result marks the pack as added in the preferences.
        shadowOf(myWork).receiveResult(enable.intent, MyWork.RESULT_OK, null);
        assertTrue(prefs.getBoolean("PackAdded", false));
    }

    @Test
    public void noAppToEnableThePackSaysSo() {
        installWhatsApp();
        // checkActivities(true) makes starting an intent that no activity can handle fail, so the
        // enable request cannot start and the error toast is shown.
        shadowOf(app).checkActivities(true);
        addSelection(3);
        assertEquals(app.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerThanThreeOrNoWhatsAppSavesNothing() {
        installWhatsApp();
        addSelection(2);
        assertEquals("Select at least 3 sticker to add in WhatsApp!", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        addSelection(3);
        assertEquals("Whats App is not installed in your device!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount() - 1);
        // The refused attempts leave no webp files and no stickers in the pack.
        assertTrue(!stickerDir.exists() || stickerDir.listFiles().length == 0);
        assertEquals(0, pack.getStickers().size());
    }

    @Test
    public void aFullPackMovesToTheNextIdAndANewPackStarts() {
        installWhatsApp();
        // 29 stickers plus the one added below fill the pack to 30.
        for (int i = 0; i < 29; i++) {
            pack.getStickers().add(new com.zalberen.emojimaker.sticker.StickerPack("S" + i, Uri.parse("file:///S" + i), null));
        }
        // Marks the pack as already sent, as if WhatsApp had accepted it.
        prefs.edit().putBoolean("PackAdded", true).commit();
        addSelection(1);
        assertEquals(30, pack.getStickers().size());
        // Filling the pack moves LastId to 2 and clears the saved path list.
        assertEquals(2, prefs.getInt("LastId", 1));
        assertEquals("", prefs.getString("StickerPath", null));
        // Opening MyWork again must start pack CustomsEmoji2 and reset PackAdded to false.
        MyWorkTest.open();
        assertEquals("CustomsEmoji2", StickerPackRegistry.getPacks().get(0).getIdentifier());
        assertEquals(false, prefs.getBoolean("PackAdded", true));
    }

    @Test
    public void providerServesThePackItsStickersAndTheirFiles() throws Exception {
        installWhatsApp();
        addSelection(3);
        // Registers the provider under the authority so the resolver queries below reach it.
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        // The metadata query must list the pack with tray.png as its icon.
        try (Cursor packs = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/metadata"), null, null, null, null)) {
            assertTrue(packs.moveToFirst());
            assertEquals("CustomsEmoji1", packs.getString(packs.getColumnIndex("sticker_pack_identifier")));
            assertEquals("tray.png", packs.getString(packs.getColumnIndex("sticker_pack_icon")));
        }
        String name;
        // Listing stickers for the pack gives one row per webp, and the first row's file name is
        // kept for the asset read.
        try (Cursor stickers = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/stickers/CustomsEmoji1"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            stickers.moveToFirst();
            name = stickers.getString(stickers.getColumnIndex("sticker_file_name"));
        }
        try (AssetFileDescriptor file = app.getContentResolver().openAssetFileDescriptor(
                Uri.parse("content://" + AUTHORITY + "/stickers_asset/CustomsEmoji1/" + name), "r");
             FileInputStream in = file.createInputStream()) {
            // The asset stream must return exactly the bytes of the file in the sticker folder.
            assertArrayEquals(Files.readAllBytes(new File(stickerDir, name).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void anEmptyRegistryReadsTheSavedPacksBack() {
        installWhatsApp();
        addSelection(3);
        // Clearing the registry forces the provider to rebuild the packs from what was saved.
        StickerPackRegistry.getPacks().clear();
        Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        try (Cursor stickers = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/stickers/CustomsEmoji1"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
        }
        // The reloaded pack must match the original's tray and third sticker URI.
        Sticker loaded = StickerPackRegistry.findPack("CustomsEmoji1", app);
        assertEquals(pack.getTrayImage(), loaded.getTrayImage());
        assertEquals(pack.getStickers().get(2).getImageUri(), loaded.getStickers().get(2).getImageUri());
    }
}
