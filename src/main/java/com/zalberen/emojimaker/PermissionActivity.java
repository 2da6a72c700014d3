/*
 * Entry gate that forwards to CategoryActivity once PermissionHelper reports storage permission
 * granted. If it isn't granted, the activity stays open until onRequestPermissionsResult arrives
 * for request 123. That callback forwards only when the first two results are both granted;
 * otherwise it calls the helper again with false.
 */
package com.zalberen.emojimaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalberen.emojimaker.imaging.PermissionHelper;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission);
        if (PermissionHelper.checkStoragePermission(PermissionActivity.this, PermissionActivity.this, true)) {

            startActivity(new Intent(PermissionActivity.this, CategoryActivity.class));
            finish();
        }
    }

    // Handle permission requests and take appropriate action
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Both the first and second results must be granted, so the request has to ask for
                // at least two permissions.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(PermissionActivity.this, CategoryActivity.class));
                    finish();
                } else {
                    PermissionHelper.checkStoragePermission(getApplicationContext(), this, false);
                }
                return;
            default:
                break;
        }
    }
}
