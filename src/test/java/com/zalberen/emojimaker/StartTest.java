/*
 * Tests start-up. It checks that the Application has made DatabaseManager usable. It also checks
 * that PermissionActivity opens CategoryActivity and finishes when storage is already granted, and
 * otherwise asks for both storage permissions with code 123, asking again after a refusal.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalberen.emojimaker.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the Application sets up the database, the launcher opens home only with storage granted. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Order matters: assertArrayEquals compares this array element by element with the requested
     * permissions.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launcherOpensHomeOnceStorageIsGranted() {
        // The database is acquired before any activity exists, so the Application must have set it
        // up.
        assertNotNull(DatabaseManager.getInstance().acquireDatabase());
        TestSupport.grantStorage();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself after handing over to home.
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void withoutStorageItAsksAndAsksAgainAfterARefusal() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Under Robolectric, a permission request shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());

        // The refusal comes back as Android hands it over, through the permission request's result.
        Intent refusal = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(ask, PermissionActivity.RESULT_OK, refusal);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object with the same code shows that the refusal led to asking again.
        assertNotSame(request, again);
        assertEquals(123, again.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
