/*
 * Checks that both external storage read and write permissions are granted and asks for them if
 * they are not. Below API level M it returns true at once; from M on, it returns true only when
 * both are already granted. Otherwise it either shows a yes/no explanation dialog or requests the
 * permissions directly, and returns false. The user's answer arrives later in the activity's
 * permission result callback under request code 123.
 */
package com.zalberen.emojimaker.imaging;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalberen.emojimaker.R;

public class PermissionHelper {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(Context mContext, Activity mActivity, boolean showAlert)
    {
        boolean result = false;

        String msg = mActivity.getResources().getString(R.string.permission_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                // The dialog appears only when Android says a rationale should be shown and the
                // caller passed showAlert as false; with showAlert true, the permissions are
                // requested straight away.
                if (((ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                        (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) && !showAlert) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(true);
                    // This second call overrides the first, so the dialog cannot be dismissed
                    // without choosing an answer.
                    builder.setCancelable(false);

                    builder.setMessage(msg + "?");

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes the calling activity.
                            mActivity.finish();
                        }
                    });


                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // Both permissions are requested together, under the same code 123
                            // used in the direct request below.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    123);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();


                } else {
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);
                }
            } else {
                result = true;
                // Permission has already been granted
            }
        } else {
            result = true;
        }

        return result;
    }
}
