/*
 * Empty subclass of the Firebase instance ID service that adds no behavior.
 */
package com.zalberen.emojimaker.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

}
