/*
 * Answers whether the device has a connected network, using ConnectivityManager's active network,
 * and shows an alert telling the user there is none.
 */
package com.zalberen.emojimaker.imaging;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

/**
 * Connection checks for the web service calls, and the notice shown when there is none.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which gives false rather than an exception.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The OK button has no listener, so tapping it only closes the alert.
     */
    public static void showOfflineMessage(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("No internet connection!");
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
