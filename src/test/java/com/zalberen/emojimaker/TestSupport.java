package com.zalberen.emojimaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberen.emojimaker.sticker.StickerPackRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Shared steps of the tests: time passing on the main looper, and the app's state between tests. */
final class TestSupport {

    /** Lets background work run and the main looper catch up, in 50 ms steps, until done. */
    static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits up to 10 s for the condition, letting the main looper run. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            runFor(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Grants both storage permissions. Each test has its own external storage folder, so the
     * FileProvider's cache of folder roots, which outlives a test, is emptied too.
     */
    static void grantStorage() {
        try {
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app folder, <external>/Emoji Maker, created. */
    static File appDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Emoji Maker");
        dir.mkdirs();
        return dir;
    }

    /** The app keeps its packs and avatar data in statics, which outlive one test. */
    static void resetAppState() {
        StickerPackRegistry.getPacks().clear();
        CategoryActivity.manCategory = null;
        CategoryActivity.manCategoryItems = null;
    }

    /** Lays the list out at screen size and taps the item at the position. */
    static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
