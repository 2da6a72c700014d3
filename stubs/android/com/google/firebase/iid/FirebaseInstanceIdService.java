package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's instance-id service: it is served only in firebase-iid 20.2.3 and later,
 * which break the firebase-messaging 20.0.1 the app uses. A plain service whose token refresh does
 * nothing.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
