/*
 * Feeds JSON payloads and CleverTap-style data to MyGCMListener. It then checks what lands in
 * DatabaseHelper, in the notification manager and in NotificationCenterActivity, and which
 * activity a tapped row or notification starts. receive builds a fresh listener for each message
 * and idles the main looper. openCentre builds the centre, waits for its adapter and lays out the
 * list so view holders exist to click. Expiry and ordering are checked on rows inserted straight
 * into the database.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.yctbooks.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import storage.DatabaseHelper;

/**
 * Push messages as MyGCMListener receives them, the notification centre that lists them, and the
 * deep links the centre routes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The whole payload goes under the single data key. Idling afterwards lets any work the
     * listener posts to the main thread run before the assertions.
     */
    private void receive(String data) {
        MyGCMListener listener = Robolectric.buildService(MyGCMListener.class).create().get();
        listener.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("data", data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationCenterActivity openCentre() throws InterruptedException {
        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        await(() -> list.getAdapter() != null);
        // measure(0, 0) passes unspecified specs, and layout then gives the list 1080 by 1920 so
        // findViewHolderForAdapterPosition returns the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return centre;
    }

    @Test
    public void magazineMessageIsStoredAndItsRowOpensTheMagazine() throws Exception {
        // Times are in seconds: pd carries the current time for this message.
        long now = System.currentTimeMillis() / 1000;
        receive("{\"type\":\"2\",\"message\":\"New issue\",\"title\":\"Travel\",\"mag_id\":\"1001\",\"uniq_id\":\"u2\",\"ed\":\"0\",\"pd\":\"" + now + "\"}");
        // Storing the message also sends the pushreceived broadcast, which is the first one
        // recorded.
        assertEquals("com.evrorex.pushreceived", shadowOf(app).getBroadcastIntents().get(0).getAction());

        NotificationCenterActivity centre = openCentre();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("magazine_id"));
    }

    @Test
    public void articleMessageIsStoredUnderItsOwnKeys() {
        long now = System.currentTimeMillis() / 1000;
        // Type 7 uses magid, issid and msg in place of mag_id and message. Its ed is 1000 seconds
        // after pd, so the stored row is still current when read back.
        receive("{\"type\":\"7\",\"magid\":\"1001\",\"issid\":\"100101\",\"artid\":\"30\",\"image\":\"\",\"msg\":\"New article\",\"uniq_id\":\"u7\",\"ed\":\"" + (now + 1000) + "\",\"pd\":\"" + now + "\"}");
        assertEquals("New article", new DatabaseHelper(app).getNotifications().get(0).getMessage());
    }

    @Test
    public void libraryMessageWithNoLibraryNameOpensItsLibraryFromTheCentre() throws Exception {
        // libraryName is empty, yet the stored row still opens library 7.
        receive("{\"type\":\"5\",\"message\":\"New in your library\",\"libraryId\":\"7\",\"libraryName\":\"\",\"uniq_id\":\"u5\",\"ed\":\"0\",\"pd\":\"0\"}");
        NotificationCenterActivity centre = openCentre();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(LibraryMagazineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("libraryId"));
    }

    @Test
    public void libraryMessageShowsANotificationOpeningTheLibrary() {
        receive("{\"type\":\"5\",\"message\":\"New in your library\",\"libraryId\":\"7\",\"libraryName\":\"City\",\"uniq_id\":\"u5\",\"ed\":\"0\",\"pd\":\"0\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content intent is unpacked from its PendingIntent
        // through the shadow.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LibraryMagazineActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("7", opens.getStringExtra("libraryId"));
    }

    @Test
    public void centreListsNewestFirstAndDropsExpired() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // Publish and end times are the seventh and eighth arguments. older (now-200, ends
        // now+1000) and newer (now-50, ends now+1000) stay, while both rows ending at now-10 go,
        // including the one with an empty id.
        db.insertPushMessage("6", "", "older", "Evrorex", "cars", "a", String.valueOf(now - 200), String.valueOf(now + 1000), "0");
        db.insertPushMessage("6", "", "expired", "Evrorex", "boats", "b", String.valueOf(now - 100), String.valueOf(now - 10), "0");
        db.insertPushMessage("6", "", "expired, no id", "Evrorex", "boats", "", String.valueOf(now - 90), String.valueOf(now - 10), "0");
        db.insertPushMessage("6", "", "newer", "Evrorex", "bikes", "c", String.valueOf(now - 50), String.valueOf(now + 1000), "0");

        NotificationCenterActivity centre = openCentre();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        // Only the two current rows are listed, newest publish time first, and the database's own
        // list also holds two.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_push_msg)).getText().toString());
        assertEquals(2, db.getNotifications().size());
    }

    /** A CleverTap message carrying a deep link, received and then tapped in the centre. */
    private Intent tapLink(String link) throws Exception {
        // The wzrk_ keys with nm and nt form a CleverTap payload whose wzrk_dl carries the deep
        // link. They are set as separate keys, not wrapped under data, so receive is not used.
        MyGCMListener listener = Robolectric.buildService(MyGCMListener.class).create().get();
        listener.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("wzrk_pn", "true")
                .addData("nm", "Open").addData("nt", "Evrorex").addData("wzrk_dl", link).build());
        NotificationCenterActivity centre = openCentre();
        RecyclerView list = centre.findViewById(R.id.notification_activity_push_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(centre).getNextStartedActivity();
    }

    @Test
    public void magazineDeepLinkOpensTheMagazinePage() throws Exception {
        // A link on the site's /mag/ path opens the magazine page, taking the id from its last
        // segment.
        Intent next = tapLink("https://www.evrorex.com/travel/mag/1001");
        assertEquals(IssueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("magazine_id"));
    }

    @Test
    public void unknownDeepLinkFallsBackToSplash() throws Exception {
        // A link the centre does not route sends the reader to the splash screen.
        Intent next = tapLink("https://elsewhere.example/x");
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A push stored while the home screen is in front opens the notification centre for its answer. */
    @Test
    public void pushWhileHomeIsShownOpensTheCentre() {
        // Setting up the home screen registers its receivers with the application.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On a device the registered receiver gets the activity as its context; Robolectric passes
        // the base context, so the broadcast is handed to the receiver the home screen registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only the PushBroadcastReceiver registered for pushreceived is called. It gets the
            // home activity as its context so it can start the centre for a result.
            if (w.intentFilter.hasAction("com.evrorex.pushreceived") && w.broadcastReceiver.getClass() == PushBroadcastReceiver.class) {
                w.broadcastReceiver.onReceive(home, new Intent("com.evrorex.pushreceived"));
            }
        }
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NotificationCenterActivity.class.getName(), next.getComponent().getClassName());
    }
}
