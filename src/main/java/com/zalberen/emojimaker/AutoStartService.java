/*
 * Broadcast receiver that, for any intent it receives, sets SettingsActivity.startedOnBoot to true
 * and then starts ServiceFloating.
 */
package com.zalberen.emojimaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsActivity.startedOnBoot = true;

        Intent i= new Intent(context, ServiceFloating.class);
        context.startService(i);
    }
}
