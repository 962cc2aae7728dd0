/*
 * Robolectric tests of the push services. A data message must post one notification whose title,
 * text and custom layout show the message's title, message and tickerText fields. Tapping any
 * notification must start the login activity, and a token refresh must reach the backend and be
 * kept in the preferences.
 */
package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class FirebaseTest extends Screens {
    @Test
    public void pushMessageIsNotified() {
        // Only data fields are set, and the three values are expected in the title, text and time
        // views.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("title", "Kalyan", "message", "Result 128", "tickerText", "04:15 PM")));
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Kalyan", n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("Result 128", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // Inflating the RemoteViews shows what the custom layout actually displays, apart from the
        // standard extras checked above.
        View shown = n.contentView.apply(app, null);
        String[] texts = {"Kalyan", "Result 128", "04:15 PM"};
        int[] ids = {R.id.mrk, R.id.nom, R.id.tim};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) shown.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void eachNotificationOpensTheLogin() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Two messages are sent so that the loop checks that every posted notification, not just
        // the first, carries a working intent.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Kalyan", "message", "Result 128")));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Milan Day", "message", "Result 230")));
        Context app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Sending the PendingIntent starts its activity, which the application shadow records
            // as the next started activity.
            n.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void refreshedTokenIsStoredAndReported() throws Exception {
        logIn(USER, "1000");
        Robolectric.buildService(MyFirebaseIntanceIdService.class).create().get().onTokenRefresh();
        // waitFor allows for the token report reaching the backend after onTokenRefresh returns.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(backend.tokenOf(USER)));
        assertEquals(token, prefs().getString("recent_token", ""));
    }
}
