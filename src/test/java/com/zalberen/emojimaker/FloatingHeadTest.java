/*
 * Checks the boot receiver, the ServiceFloating chat head and ForegroundAppChecker through
 * Robolectric shadows. foreground() sets the single running process that ActivityManager reports,
 * touch() sends raw motion events to the head, and chatHead() finds the head as the first view
 * added to the window manager. The tests follow the head's visibility as the foreground app
 * changes, its tap, long press and drag, and check that destroying the service removes the view
 * and that no broadcasts follow.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalberen.emojimaker.utils.ForegroundAppChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Job 13: the chat head started at boot, shown over WhatsApp only, a tap opening My Work. */
@RunWith(RobolectricTestRunner.class)
public class FloatingHeadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void foreground(String process, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = process;
        info.importance = importance;
        // Replaces the whole process list, so the next check sees only this one process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are now and the meta state is 0; the view receives x and y exactly as given.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    private View chatHead() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Null once the service has removed its view.
        return windowManager.getViews().isEmpty() ? null : windowManager.getViews().get(0);
    }

    @Test
    public void bootStartsTheHeadWhichFollowsWhatsAppAndOpensMyWork() {
        new AutoStartService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver marks the boot start in SettingsActivity and starts ServiceFloating.
        assertTrue(SettingsActivity.startedOnBoot);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFloating.class.getName(), started.getComponent().getClassName());

        foreground("com.android.launcher", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ServiceController<ServiceFloating> controller = Robolectric.buildService(ServiceFloating.class, started).create();
        View head = chatHead();
        // 600 ms gives the service time to check the foreground app before the visibility is read.
        TestSupport.runFor(600);
        assertEquals(View.GONE, head.getVisibility());

        foreground("com.whatsapp", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        TestSupport.runFor(600);
        assertEquals(View.VISIBLE, head.getVisibility());

        // A down and an up at the same point count as a tap and open MyWork.
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_UP, 10, 10);
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWork.class.getName(), tap.getComponent().getClassName());

        controller.destroy();
        assertEquals(null, chatHead());
        // Broadcasts sent before destroy are cleared, so any found after another 600 ms would come
        // from a check still running.
        shadowOf(app).clearBroadcastIntents();
        TestSupport.runFor(600);
        assertEquals(Collections.emptyList(), shadowOf(app).getBroadcastIntents());
    }

    @Test
    public void aLongPressDraggedToTheBottomCentreRemovesTheHead() {
        ServiceController<ServiceFloating> controller = Robolectric.buildService(ServiceFloating.class).create();
        View head = chatHead();
        // 20 px right of the horizontal centre and 20 px above the bottom edge, the spot where
        // this test expects the drop to remove the head.
        int x = app.getResources().getDisplayMetrics().widthPixels / 2 + 20;
        int y = app.getResources().getDisplayMetrics().heightPixels - 20;
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding for 700 ms before moving makes the touch a long press.
        TestSupport.runFor(700);
        touch(head, MotionEvent.ACTION_MOVE, x, y);
        touch(head, MotionEvent.ACTION_UP, x, y);
        assertEquals(ServiceFloating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void dragMovesTheHeadAndKeepsItOnScreen() {
        ServiceController<ServiceFloating> controller = Robolectric.buildService(ServiceFloating.class).create();
        View head = chatHead();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        touch(head, MotionEvent.ACTION_DOWN, 100, 300);
        touch(head, MotionEvent.ACTION_MOVE, 150, 500);
        // Moving by (50, 200) from the down point must leave the window at x 50 and y 300.
        assertEquals(50, params.x);
        assertEquals(300, params.y);

        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        // A move far below the screen is clamped: y ends at the screen height minus the head's
        // height minus a 25 dp top offset rounded up, which is 50 px at density 2.
        touch(head, MotionEvent.ACTION_MOVE, 150, 100000);
        touch(head, MotionEvent.ACTION_UP, 150, 100000);
        int topOffset = (int) Math.ceil(25 * app.getResources().getDisplayMetrics().density);
        assertEquals(screenHeight - head.getHeight() - topOffset, params.y);
        controller.destroy();
    }

    @Test
    public void whatsAppInTheBackgroundHidesTheHead() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A cached WhatsApp process does not count; only foreground importance shows the head.
        foreground("com.whatsapp", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertFalse(ForegroundAppChecker.shouldShowIcon(manager, app));
        foreground("com.whatsapp", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(ForegroundAppChecker.shouldShowIcon(manager, app));
    }
}
