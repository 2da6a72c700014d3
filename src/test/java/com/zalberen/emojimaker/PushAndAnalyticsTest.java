/*
 * Checks what MyFirebaseMessagingService logs and how Controller caches trackers. The push tests
 * build a RemoteMessage from a Bundle and read ShadowLog entries under the service's tag. The
 * analytics test fetches trackers from the Application, then starts three screens and looks for
 * their screen-view lines under the Tracker tag.
 */
package com.zalberen.emojimaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.RemoteMessage;
import com.zalberen.emojimaker.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs 14 and 15: push messages are logged, and screens report through one cached tracker. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest {

    private static List<String> logs(String tag) {
        // Keeps only the message text, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void messageSenderDataAndBodyAreLogged() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-1");
        bundle.putString("offer", "new emojis");
        // gcm.n.e marks the message as carrying a notification, so its body is read from
        // gcm.n.body. Keys with the gcm. prefix and from are left out of getData, so the data line
        // shows only offer.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Try the new pack");
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(bundle));
        assertEquals(List.of("From: sender-1", "Message data payload: {offer=new emojis}",
                "Message Notification Body: Try the new pack"), logs("MyFirebaseMsgService"));
    }

    @Test
    public void aBareMessageLogsOnlyItsSender() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-2");
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(bundle));
        // With no data and no notification, only the sender line is logged.
        assertEquals(List.of("From: sender-2"), logs("MyFirebaseMsgService"));
    }

    @Test
    public void screensSendScreenViewsThroughOneTrackerPerType() {
        Controller controller = (Controller) RuntimeEnvironment.getApplication();
        Tracker app = controller.getTracker(Controller.TrackerType.APP_TRACKER);
        // Repeated calls for one type return the same instance, and another type gets a different
        // tracker.
        assertSame(app, controller.getTracker(Controller.TrackerType.APP_TRACKER));
        assertNotSame(app, controller.getTracker(Controller.TrackerType.GLOBAL_TRACKER));

        // Storage is granted so that the three screens can start.
        TestSupport.grantStorage();
        Robolectric.buildActivity(CategoryActivity.class).setup();
        Robolectric.buildActivity(SaveActivity.class).setup();
        Robolectric.buildActivity(MyViewActivity.class).setup();
        List<String> hits = logs("Tracker");
        // Passing hits.toString() as the message shows every logged hit if the check fails.
        assertTrue(hits.toString(), hits.contains("hit screenview Home Screen for UA-XXXXXXXXX-X"));
        assertTrue(hits.contains("hit screenview Save Screen for UA-XXXXXXXXX-X"));
        assertTrue(hits.contains("hit screenview Saved Image Screen for UA-XXXXXXXXX-X"));
    }
}
