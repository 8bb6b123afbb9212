/*
 * Handles incoming Firebase data messages: a CleverTap payload is rendered by the CleverTap SDK,
 * and any other payload is parsed from the JSON under its "data" key and dispatched on its "type"
 * field. Each CleverTap payload and each recognized type stores a row through recordPushMessage,
 * which also broadcasts com.evrorex.pushreceived. Several branches then build a system
 * notification. Each posting takes its id from a PrefsManager counter under "notifyID" and stores
 * the id plus one. The remoteMessage field must be set before recordPushMessage runs, and
 * notificationManager must be set before showNotification or showBigPictureNotification.
 */
package com.evrorex.mynewstand;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.api.ApiClientFactory;
import app.tasks.AppConfigParser;
import app.tasks.ArticleLoader;

import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import storage.DatabaseHelper;

/**
 * Receives FCM data messages and stores each handled one in the local push table. For types 4, 5,
 * 7, 8, 15 and 16 it also shows a notification. It implements ArticleListener for the
 * article-opening path.
 */
public class MyGCMListener extends FirebaseMessagingService implements ArticleLoader.ArticleListener {

    /**
     * Assigned only in onOpenArticle. showNotification and showBigPictureNotification read this
     * field, while the other show methods fetch their own NotificationManager from the context.
     * Those two must therefore run after onOpenArticle has set it.
     */
    private NotificationManager notificationManager;
    /**
     * Channel id shared by every notification built in this class. On Android O and later, each
     * show method creates the channel again with this id. Creating an existing channel id keeps
     * most of its first settings but can change its name and description, and the gold path passes
     * a different name and description from the rest.
     */
    private String channelId = "evrorex_channel";
    /**
     * Raw data payload of the message being handled; replaced on each call to onMessageReceived.
     */
    private Map dataMap;
    /**
     * Message being handled. recordPushMessage reads its data again to build the crash-log text,
     * so this is assigned before any recordPushMessage call below.
     */
    private RemoteMessage remoteMessage;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a data payload are ignored entirely: nothing is recorded and nothing is
        // shown.
        if (remoteMessage != null && remoteMessage.getData().size() > 0) {
            dataMap = remoteMessage.getData();
            this.remoteMessage = remoteMessage;

            if (dataMap != null) {
                Context context = getApplicationContext();
                Bundle extras = new Bundle();

                // Copies every data pair into a Bundle because the CleverTap check and
                // createNotification take a Bundle rather than a Map; the CleverTap record also
                // keeps it for its error log.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }

                // Millisecond timestamp, used as the id of CleverTap pushes only; all JSON
                // branches take uniq_id from the payload instead. Two CleverTap pushes handled
                // within the same millisecond get equal ids.
                String uniqId = String.valueOf(System.currentTimeMillis());
                extras.putString("uniqId", uniqId);

                // CleverTap payloads are drawn by the CleverTap SDK and recorded as type "-1",
                // with "nm" as the message, "nt" in the title slot and "wzrk_dl" as the keyword.
                // If "nm" is absent the message is null. In that case message.isEmpty() in
                // recordPushMessage throws inside its own try, so the failure is logged and no row
                // is stored.
                if (com.clevertap.android.sdk.CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                    com.clevertap.android.sdk.CleverTapAPI.createNotification(context, extras);
                    recordPushMessage("-1", extras.getString("nm"), extras.getString("nt"), extras.getString("wzrk_dl"), uniqId, "", "", "", "0", extras);
                } else {

                    // Starts as an empty object, so a payload without a "data" key fails the
                    // has("type") test and nothing happens. Malformed JSON under "data" throws
                    // into the outer catch below.
                    JSONObject dataobj = new JSONObject();
                    try {
                        if (dataMap.get("data") != null) {
                            dataobj = new JSONObject(dataMap.get("data").toString());
                        }
                        if (dataobj.has("type")) {
                            String type = dataobj.getString("type");
                            if (type != null && !type.isEmpty()) {
                                // optString lets type 7, which takes its text from "msg", go on
                                // without "message". getString throws when a key is missing, so in
                                // every branch one absent key aborts the message before anything
                                // is recorded.
                                String afMessage = dataobj.optString("message");
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("af_message", afMessage);

                                // Type 2 is stored only, with no notification; mag_id goes into
                                // the keyword column.
                                if (type.equals("2")) {
                                    String message = dataobj.getString("message");
                                    String title = dataobj.getString("title");
                                    String magId = dataobj.getString("mag_id");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");
                                    // getString never yields null here, so in effect only an empty
                                    // title is replaced by "Evrorex" before storing.
                                    recordPushMessage(type, message, (!title.isEmpty() && title != null) ? title : "Evrorex", magId, uniqIdObj, ed, pd, "", "0", extras);
                                } else if (type.equals("3")) {
                                    String message = dataobj.getString("message");
                                    String artId = dataobj.getString("art_id");
                                    String format = dataobj.getString("format");
                                    String title = dataobj.getString("title");
                                    String srcId = dataobj.getString("src_id");
                                    String time = dataobj.getString("time");
                                    String thumb_url = dataobj.getString("thumb_url");
                                    String source_name = dataobj.getString("source_name");
                                    String authname = dataobj.getString("author");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    // Packs six fields into the keyword column, separated by
                                    // "@@#", and thumb_url is also passed as cImageUrl. For
                                    // thumb_url "t.jpg", time "10", source_name "S", art_id "7",
                                    // src_id "2" and message "Hi", the keyword is
                                    // "t.jpg@@#10@@#S@@#7@@#2@@#Hi". Type 3 shows no notification.
                                    String newKeyword = thumb_url + "@@#" + time + "@@#" + source_name + "@@#" + artId + "@@#" + srcId + "@@#" + message;
                                    recordPushMessage("3", message, (!title.isEmpty() && title != null) ? title : "Evrorex", newKeyword, uniqIdObj, ed, pd, thumb_url, "0", extras);

                                } else if (type.equalsIgnoreCase("4")) {
                                    String message = dataobj.getString("message");

                                    String cid = dataobj.getString("cid");
                                    String cname = dataobj.getString("cname");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    // Keyword packs the category id, the category name, the
                                    // message and a literal "4". For example, cid "12", cname
                                    // "News" and message "Hi" give "12@@#News@@#Hi@@#4".
                                    String newKeyword = cid + "@@#" + cname + "@@#" + message + "@@#" + "4";
                                    // The stored title is "Evrorex Offer", while the notification
                                    // below shows "Evrorex".
                                    recordPushMessage("4", message, "Evrorex Offer", newKeyword, uniqIdObj, ed, pd, "", "0", extras);

                                    // The row is written before the notification is attempted, so
                                    // a failure while showing leaves the row in place. The inner
                                    // catch keeps that failure from reaching the outer handler.
                                    try {
                                        showCategoryNotification(MyGCMListener.this, message, "Evrorex", cid, cname, uniqIdObj);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationOffer");
                                    }
                                } else if (type.equalsIgnoreCase("5")) {
                                    String message = dataobj.getString("message");

                                    String libraryId = dataobj.getString("libraryId");
                                    String libraryName = dataobj.getString("libraryName");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    // Two-field keyword: libraryId "9" and libraryName "City" give
                                    // "9@@#City".
                                    String newKeyword = libraryId + "@@#" + libraryName;
                                    recordPushMessage("5", message, "Evrorex", newKeyword, uniqIdObj, ed, pd, "", "0", extras);
                                    try {
                                        // Same order as the other notifying types: record first,
                                        // then show, with any failure while showing logged under
                                        // its own breadcrumb.
                                        showLibraryNotification(MyGCMListener.this, message, "Evrorex", libraryId, libraryName, uniqIdObj);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationLibrary");
                                    }
                                } else if (type.equalsIgnoreCase("6")) {
                                    String message = dataobj.getString("message");
                                    String keyword = dataobj.getString("keyword");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    // Type 6 stores the payload's own keyword unchanged and shows
                                    // no notification.
                                    recordPushMessage("6", message, "Evrorex", keyword, uniqIdObj, ed, pd, "", "0", extras);
                                } else if (type.equalsIgnoreCase("7")) {
                                    // Type 7 reads different key names from the other types
                                    // ("magid", "issid", "artid", "image", "msg"), so a sender
                                    // using the usual names fails here with a missing-key
                                    // exception.
                                    String magId = dataobj.getString("magid");
                                    String issId = dataobj.getString("issid");
                                    String artId = dataobj.getString("artid");
                                    String image = dataobj.getString("image");

                                    String message = dataobj.getString("msg");
                                    String uniqIdobj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    // Three-field keyword: magid "3", issid "45" and artid "678"
                                    // give "3@@#45@@#678".
                                    String newKeyword = magId + "@@#" + issId + "@@#" + artId;
                                    String header;
                                    // The optional "keyword" becomes the header. A non-string
                                    // value fails the cast and drops the whole message in the
                                    // outer catch. The default "Evrorex Article" is the title
                                    // onOpenArticle shows without the red "Evrorex:" prefix.
                                    if (dataobj.has("keyword"))
                                        header = (String) dataobj.get("keyword");
                                    else
                                        header = "Evrorex Article";

                                    // The image URL goes into the cImageUrl column, so the stored
                                    // row carries it even if the notification is never posted
                                    // later.
                                    recordPushMessage("7", message, header, newKeyword, uniqIdobj, ed, pd, image, "0", extras);
                                    try {
                                        // This branch builds no notification itself and only
                                        // starts the loader. The notification for article pushes
                                        // is built in onOpenArticle.
                                        getArticles(MyGCMListener.this, magId, issId, artId, image, header, message, uniqIdobj);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("getArticles");
                                    }
                                } else if (type.equalsIgnoreCase("8")) {
                                    String message = dataobj.getString("message");
                                    String header = dataobj.getString("title");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    String newKeyword = "";
                                    // getString cannot return null here, so in practice only an
                                    // empty title falls back to "Evrorex".
                                    header = (header != null && !header.isEmpty()) ? header : "Evrorex";

                                    recordPushMessage("8", message, header, newKeyword, uniqIdObj, ed, pd, "", "0", extras);
                                    try {
                                        // The notification is conditional: showGoldNotification
                                        // decides in the background whether the user qualifies,
                                        // after the row has been stored.
                                        showGoldNotification(message, header, uniqIdObj);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("generateGoldPush");
                                    }
                                } else if (type.equalsIgnoreCase("15")) {
                                    String message = dataobj.getString("message");
                                    String header = dataobj.getString("title");
                                    String url = dataobj.getString("url");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    header = (header != null && !header.isEmpty()) ? header : "Evrorex";

                                    // For types 15 and 16 the URL is stored in the keyword column.
                                    recordPushMessage("15", message, header, url, uniqIdObj, ed, pd, "", "0", extras);
                                    try {
                                        // Type 15 opens the URL inside WebPageActivity with push
                                        // markers. Type 16 below hands it to whichever app handles
                                        // ACTION_VIEW.
                                        showInternalBrowserNotification(MyGCMListener.this, header, message, url, uniqIdObj);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("generateInternalBrowserNotification");
                                    }
                                } else if (type.equalsIgnoreCase("16")) {
                                    String message = dataobj.getString("message");
                                    String header = dataobj.getString("title");
                                    String url = dataobj.getString("url");
                                    String uniqIdObj = dataobj.getString("uniq_id");
                                    String ed = dataobj.getString("ed");
                                    String pd = dataobj.getString("pd");

                                    header = (header != null && !header.isEmpty()) ? header : "Evrorex";

                                    recordPushMessage("16", message, header, url, uniqIdObj, ed, pd, "", "0", extras);
                                    try {
                                        // uniqId is not passed here, so the external-browser
                                        // intent carries no push id.
                                        showExternalBrowserNotification(MyGCMListener.this, header, message, url);
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                        FirebaseCrashlytics.getInstance().log("generateExternalBrowserNotification");
                                    }
                                } else {
                                    // Any other type records nothing and shows nothing. A missing
                                    // message or title, or a value that is not a string, throws
                                    // into the outer catch.
                                    String message = (String) dataobj.get("message");
                                    String header = (String) dataobj.get("title");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches errors from every branch, including a missing required key. One
                        // bad push is logged, and the service goes on to handle later messages.
                        CrashReporter.logException(e);
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Constructs an ArticleLoader from the ids and the display text and keeps no reference to it.
     * Note that the loader takes uniqId before image, unlike this method's own parameter order.
     */
    private void getArticles(Context context, String magId, String isId, String artId, String image, String title, String message, String uniqId) {
        new ArticleLoader(context, magId, isId, artId, uniqId, image, title, message);
    }


    /**
     * Posts a custom-layout notification for article pushes without an image. It uses the
     * notificationManager field, so it depends on onOpenArticle having set that field first.
     */
    private void showNotification(Context context, PendingIntent pendingIntent, RemoteViews contentView) {
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        // Reads the running notification counter. A fresh id for each posting keeps each
        // notification on screen instead of replacing the previous one.
        int notifyID = prefsManager.getInt("notifyID");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Color.WHITE)
                        .setAutoCancel(true);
        // On Android O and later, a notification whose channel does not exist is not shown, so the
        // channel is created before the builder is given its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Setting up Notification channels for android O and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setColor(3381759);
        mBuilder.setContentIntent(pendingIntent);
        // The RemoteViews passed in replaces the standard content area, so no title or text is set
        // on the builder here.
        mBuilder.setContent(contentView);
        mBuilder.setShowWhen(true);
        notificationManager.notify(notifyID, mBuilder.build());
        // The counter is bumped only after notify returns. If notify throws, the stored value is
        // unchanged and the next posting reuses the same id.
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Variant of showNotification for article pushes whose image was downloaded. It uses the same
     * channel, counter and custom content view, plus a BigPictureStyle expanded view that holds
     * the bitmap.
     */
    private void showBigPictureNotification(Context context, PendingIntent pendingIntent, RemoteViews contentView, Bitmap image, String title, String message) {
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        int notifyID = prefsManager.getInt("notifyID");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Color.WHITE)
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentView);
        mBuilder.setShowWhen(true);
        // The collapsed text is the title rendered from HTML. The expanded view uses the message
        // as its big title and repeats the title as the summary.
        mBuilder.setContentText(Html.fromHtml(title));

        mBuilder.setColor(3381759);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(image)
                .setBigContentTitle(Html.fromHtml(message))
                .setSummaryText(Html.fromHtml(title));
        mBuilder.setStyle(bigPictureStyle);

        notificationManager.notify(notifyID, mBuilder.build());
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Downloads the resource at path into the .EvrorexImages folder under EvrorexApp.storagePath
     * and returns the file's absolute path. Being static synchronized, only one download runs at a
     * time across all callers. It returns "" when the byte count differs from Content-Length and
     * null when an exception occurs, so callers must handle both.
     */
    public static synchronized String downloadImage(String path) {
        String filePath = "";
        HttpURLConnection connection = null;
        FileOutputStream f = null;
        InputStream in = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The folder name starts with a dot, and mkdirs also creates any missing parent
            // folders.
            File file = new File(EvrorexApp.storagePath + "/.EvrorexImages");
            if (!file.exists()) {
                file.mkdirs();

            }
            int i = path.replace(" ", "%20").replace("'", "\\'").lastIndexOf('/');
            File file1 = new File(file.getAbsolutePath() + "/" + path.replace(" ", "%20").replace("'", "\\'").substring(i + 1));
            f = new FileOutputStream(file1);
            in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // getContentLength returns -1 when the server sends no length. That never equals the
            // counted bytes, so such a download yields "" even when it is complete.
            int total = connection.getContentLength();
            int datasize = 0;
            // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so
            // the loop ends exactly at end of stream.
            while ((len1 = in.read(buffer)) > 0) {
                f.write(buffer, 0, len1);
                datasize += len1;
            }
            f.close();

            // Only a complete download yields a usable path
            if (datasize == total) {
                filePath = file1.getAbsolutePath();
            } else {
                filePath = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // null, unlike "", marks an exception. onOpenArticle hands either value straight to
            // BitmapFactory.decodeFile.
            filePath = null;

        } finally {
            // The output stream may already be closed above. Each close is wrapped on its own, so
            // a failure in one still lets the next close and the disconnect run.
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (f != null) f.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
        return filePath;
    }

    /**
     * Builds a notification whose tap opens externalUrl with ACTION_VIEW, so the system picks the
     * app that handles it. The message appears both as the content text and as the single
     * InboxStyle line.
     */
    private void showExternalBrowserNotification(Context context,String title,String message,String externalUrl) {
        long when = System.currentTimeMillis();         // notification time
        String ns = Context.NOTIFICATION_SERVICE;     // notification service
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        int notifyID = prefsManager.getInt("notifyID");
        // A local manager from the context, independent of the notificationManager field.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(externalUrl));
        // Most PendingIntents here use request code 0 with FLAG_UPDATE_CURRENT. Intents that
        // differ only in extras count as equal, so a later push of the same kind replaces the
        // extras of an earlier one still on screen.
        PendingIntent pending =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Setting up Notification channels for android O and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        inbox.addLine(message);
        inbox.setBigContentTitle(title);

        // setPriority(2) is NotificationCompat.PRIORITY_MAX and setDefaults(1) is DEFAULT_SOUND;
        // both govern behaviour on versions before O, where channels do not apply. The second
        // setSmallIcon overrides the first, so notification_icon is the icon shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setPriority(2)
                .setStyle(inbox)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setDefaults(1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(3381759)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.notification_icon);
        notificationManager.notify(notifyID, mBuilder.build());
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Opens internalUrl in WebPageActivity, passing isPush "1" and the push's uniqId so the
     * activity can tell the launch came from a notification.
     */
    private void showInternalBrowserNotification(Context context,String title,String message,String internalUrl,String uniqId) {
        long when = System.currentTimeMillis();         // notification time
        String ns = Context.NOTIFICATION_SERVICE;     // notification service
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        int notifyID = prefsManager.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);

        // Targets WebPageActivity explicitly. CLEAR_TOP with SINGLE_TOP hands the intent to an
        // existing instance instead of stacking a new one.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, com.evrorex.mynewstand.pdf.WebPageActivity.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("url", internalUrl);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniqId);
        // Using notifyID as the request code gives each posting its own PendingIntent.
        // FLAG_UPDATE_CURRENT therefore cannot overwrite the url or uniqId of an earlier
        // notification that is still on screen.
        PendingIntent pending =
                PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Setting up Notification channels for android O and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        inbox.addLine(message);
        inbox.setBigContentTitle(title);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setPriority(2)
                .setStyle(inbox)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setDefaults(1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(3381759)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.notification_icon);

        notificationManager.notify(notifyID, mBuilder.build());
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Opens LibraryMagazineActivity for the library named in the push, passing the library id,
     * name, message and push markers.
     */
    private void showLibraryNotification(Context context,String message,String title,String libraryId,String libraryName,String uniqId) {
        long when = System.currentTimeMillis();         // notification time
        String ns = Context.NOTIFICATION_SERVICE;     // notification service
        PrefsManager prefsManager = PrefsManager.getInstance(context);
        int notifyID = prefsManager.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, LibraryMagazineActivity.class));
        notificationIntent.putExtra("libraryName", libraryName);
        notificationIntent.putExtra("libraryId", libraryId);
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // As in the internal-browser path, notifyID as the request code keeps each library
        // notification's extras separate.
        PendingIntent pending =
                PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Also treats the literal string "null" as missing. The only caller in this class passes
        // "Evrorex".
        if(title == null || title.isEmpty() || title.equalsIgnoreCase("null"))
            title = "Evrorex";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Setting up Notification channels for android O and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        inbox.addLine(message);
        inbox.setBigContentTitle(title);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setPriority(2)
                .setStyle(inbox)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setDefaults(1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(3381759)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.notification_icon);

        notificationManager.notify(notifyID, mBuilder.build());
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Formats the current moment with the given SimpleDateFormat pattern, in the default locale
     * and time zone, then upper-cases it. With "hh:mm a" at 15:07 the result is "03:07 PM".
     */
    public static String getFormattedTime(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        return formatter.format(calendar.getTime()).toUpperCase();
    }

    /**
     * Builds the article notification. The GetArticle goes into an intent for MainActivity1. A
     * push with an image downloads its picture off the main thread and then posts a big-picture
     * notification. A push without an image posts a custom-layout notification at once. A null
     * article produces nothing.
     */
    @Override
    public void onOpenArticle(Context context, GetArticle article, String uniqId, String image, String title, String message) {
        if (article != null) {
            // Set here because showNotification and showBigPictureNotification, called below, read
            // this field instead of fetching a manager themselves.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, MainActivity1.class);
            intent.putExtra("article", article);
            intent.putExtra("position", 0);
            intent.putExtra("from", "shared_articles");
            intent.putExtra("uniqId", uniqId);
            intent.putExtra("isFromNotification", 1);
            // A unique action makes this intent differ from earlier ones under
            // Intent.filterEquals. Even with request code 0, each article notification therefore
            // gets its own PendingIntent and keeps its own article extra.
            intent.setAction("" + System.currentTimeMillis());

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (image != null && !image.isEmpty()) {
                AsyncTask<String, String, String> downloadImage = new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        // Runs on a pool thread. The result is a file path, "" or null, as
                        // downloadImage defines.
                        return downloadImage(strings[0]);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // onPostExecute runs on the main thread, which is where the RemoteViews
                        // and the notification are built.
                        super.onPostExecute(s);

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                        contentView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                        contentView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                        // A title equal to "Evrorex Article" (ignoring case) is shown as is. Any
                        // other non-empty title is shown in red after an "Evrorex:" prefix. A null
                        // or empty title leaves the layout's own text.
                        if (title != null && !title.equals("")) {
                            if (title.equalsIgnoreCase("Evrorex Article"))
                                contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(title));
                            else
                                contentView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("Evrorex: <font color='red'>" + title + "</font>"));
                        }
                        Bitmap image1 = null;
                        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                            image1 = BitmapFactory.decodeFile(s);
                        } else {
                            image1 = BitmapFactory.decodeFile(s);
                        }
                        // A null bitmap is passed through here, but the check below then stops the
                        // posting.
                        contentView.setImageViewBitmap(R.id.notify_imageView, image1);
                        // Stamps the layout with the time the notification is built, not the time
                        // the push was sent.
                        contentView.setTextViewText(R.id.datenotify, MyGCMListener.getFormattedTime("hh:mm a"));

                        // If the bitmap could not be decoded, for example after an incomplete
                        // download returned "", no notification is posted at all, although the
                        // push row was already stored.
                        if (image1 != null)
                            showBigPictureNotification(context, pendingIntent, contentView, image1, title, message);
                    }
                };
                // Runs on the thread pool rather than the default serial executor, so this
                // download can run alongside the gold-offer check.
                downloadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);

            } else {
                // The _wi layout shows the fixed mag_notification icon where the image layout
                // shows a downloaded picture.
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
                contentView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                contentView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                if (title != null && !title.equals("")) {
                    if (title.equalsIgnoreCase("Evrorex Article"))
                        contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(title));
                    else
                        contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Evrorex: <font color='red'>" + title + "</font>"));
                }
                contentView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
                contentView.setTextViewText(R.id.datenotifywi, MyGCMListener.getFormattedTime("hh:mm a"));

                // Posts straight away on the calling thread; no download is needed for this
                // branch.
                showNotification(context, pendingIntent, contentView);
            }
        }
    }

    /**
     * Posts the gold-offer notification only after a background check. The app config is fetched
     * and stored again, and a notification opening HomeActivity with showGoldPopup is built only
     * if the check returns true. The result is false on an empty response or any exception, so
     * those cases post nothing.
     */
    public void showGoldNotification(String message,String title,String uniqId) {
        AsyncTask<Void, Void, Boolean> showGold = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... strings) {
                try {
                    // A synchronous network call on the pool thread. A null response body throws
                    // here and is caught below, giving false.
                    String resStringAppConfig = ApiClientFactory.createDevClApi().getAppConfigAndroid().execute().body().string();

                    // A fresh helper per call, opened if its database is closed; the same pattern
                    // appears in recordPushMessage.
                    DatabaseHelper db = new DatabaseHelper(MyGCMListener.this);
                    if (!db.getDatabase().isOpen()) {
                        db.open();
                    }
                    if (resStringAppConfig != null && !resStringAppConfig.isEmpty()) {
                        AppConfigParser appConfigDeserializer = new AppConfigParser();
                        AppConfigModel appconfig = appConfigDeserializer.parseConfig(resStringAppConfig);
                        if (appconfig != null) {
                            // The stored config is cleared only after parsing succeeds, so an
                            // unparsable response leaves the old config in place.
                            db.clearAppConfig();

                            db.saveAppConfig(appconfig.getIssues(), appconfig.getMags(), appconfig.getFree_trial(), appconfig.getBanners(), appconfig.getDefault_banner(), appconfig.getHomeTexts(), appconfig.getIssueTexts(), appconfig.getIsTrialAvailable());
                            // The three offer flags in PrefsManager are refreshed from the same
                            // parsed config as the database copy.
                            PrefsManager.getInstance(MyGCMListener.this).putString("isFreeTrialAvailable", appconfig.getIsTrialAvailable());
                            PrefsManager.getInstance(MyGCMListener.this).putString("isFamilyOfferAvailable", appconfig.getIsOfferAvailable());
                            PrefsManager.getInstance(MyGCMListener.this).putString("isGoldOfferAvailable", appconfig.getIsGoldOfferAvailable());

                        }
                        // The user check runs whenever the response was non-empty, even if parsing
                        // returned null.
                        UserDetails userDetails = db.getUserDetails();

                        String userId = userDetails.getUserID();

                        // Show the gold popup to guests and to users without a subscription
                        if (userId == null || userId.isEmpty() || userId.equals("0")) {
                            return true;
                        } else {
                            // A logged-in user qualifies only when hasSubscription returns false
                            // for their uuid and "1".
                            if (!db.hasSubscription(userDetails.getUuID(), "1"))
                                return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);

                // Runs on the main thread with the background result. Only true leads to a
                // notification.
                if (s) {
                    PrefsManager prefsManager = PrefsManager.getInstance(MyGCMListener.this);
                    int notifyID = prefsManager.getInt("notifyID");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("showGoldPopup", true);
                    intent.putExtra("uniqId", uniqId);

                    intent.setComponent(new ComponentName(MyGCMListener.this, HomeActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(MyGCMListener.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Context context = MyGCMListener.this;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The channel is given the name "my_channel" here. On Android O and later,
                    // this renames the shared channel until another path creates it again with the
                    // name "Evrorex".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //Setting up Notification channels for android O and above
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription("This is my channel");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                    inbox.addLine(message);
                    inbox.setBigContentTitle(title);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setPriority(2)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(inbox)
                            .setTicker(message)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent)
                            .setDefaults(1)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.mag_notification)
                            .setColor(3381759)
                            .setChannelId(channelId)
                            .setSmallIcon(R.drawable.notification_icon);
                    // Same counter rule as the other show methods: post with the current id, then
                    // store the id plus one.
                    notificationManager.notify(notifyID, mBuilder.build());
                    prefsManager.putInt("notifyID", (notifyID + 1));
                }
            }
        };
        // Runs on the thread pool instead of the serial default executor, so the network check
        // does not queue behind other AsyncTasks.
        showGold.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Stores one push row and notifies listeners; ed and pd are in epoch seconds, and missing
     * values are filled in below. The insert takes cImageUrl second and pd before ed, unlike this
     * method's own parameter order. Every call in this class passes isRead "0".
     */
    private void recordPushMessage(String type,String message,String imgUrl,String keyword,String uniqId,String ed,String pd,String cImageUrl,String isRead,Bundle extras) {
        DatabaseHelper db = new DatabaseHelper(MyGCMListener.this);
        if (!db.getDatabase().isOpen()) {
            db.open();
        }
        // Without an expiry date the message expires five days from now
        if (ed == null || ed.isEmpty() || ed.equals("0")) {
            // 5 * 24 * 3600 = 432000 seconds. With the current time at N seconds, the stored
            // expiry is N + 432000.
            ed = String.valueOf(((System.currentTimeMillis() / 1000) + (5 * 24 * 3600)));
        }
        if (pd == null || pd.isEmpty() || pd.equals("0")) {
            // A missing or zero pd becomes the current time in seconds.
            pd = String.valueOf((System.currentTimeMillis() / 1000));
        }
        StringBuffer strBuffer = new StringBuffer();
        try {
            // Builds "key:value," pairs from the shared remoteMessage field, used only for the
            // crash log in the catch below. For data {a=1, b=2} the text is "a:1,b:2," in the
            // map's iteration order.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                strBuffer.append(entry.getKey() + ":" + entry.getValue() + ",");
            }
            // An empty message stores nothing and sends no broadcast. A null message throws here
            // and is logged by the catch.
            if (!message.isEmpty()) {
                db.insertPushMessage(type, cImageUrl, message, imgUrl, keyword, uniqId, pd, ed, isRead);
                Intent i = new Intent();
                // A broadcast with no extras, sent only after the insert, so receivers that read
                // the table see the new row.
                i.setAction("com.evrorex.pushreceived");
                sendBroadcast(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the exception together with the payload text gathered above, which covers the
            // case where the insert itself failed.
            CrashReporter.logMessage(e, strBuffer.toString());
            JSONObject params = new JSONObject();

            try {
                params.put("pushMessage", extras.toString());
                params.put("type", type);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * An empty or null title falls back to "Evrorex". The activity receives category name, id,
     * flag 4 and the push markers.
     */
    public void showCategoryNotification(Context context, String message, String title, String cId, String cName, String uniqId) {
        long when = System.currentTimeMillis();         // notification time
        if (title == null || title.isEmpty()) {
            title = "Evrorex";
        }

        PrefsManager prefsManager = PrefsManager.getInstance(context);
        // Same counter as every other show method, so category notifications never replace earlier
        // ones.
        int notifyID = prefsManager.getInt("notifyID");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, MagazineCategoryActivity.class));
        notificationIntent.putExtra("categoryname", cName);
        notificationIntent.putExtra("categoryid", cId);
        notificationIntent.putExtra("flag", 4);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notifyID as the request code keeps this notification's category extras separate from
        // those of any earlier category notification.
        PendingIntent pending =
                PendingIntent.getActivity(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Setting up Notification channels for android O and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Evrorex channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        inbox.addLine(message);
        inbox.setBigContentTitle(title);

        // Same builder settings as the other inbox-style notifications: maximum priority, sound
        // default, auto-cancel, and notification_icon as the icon that ends up shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setPriority(2)
                .setStyle(inbox)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setDefaults(1)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(3381759)
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.notification_icon);

        notificationManager.notify(notifyID, mBuilder.build());
        prefsManager.putInt("notifyID", (notifyID + 1));
    }

    /**
     * Left empty: ready events cause no notification or record in this class.
     */
    @Override
    public void onArticleReady(GetArticle article) {
    }

    /**
     * Left empty, so a failed load leaves only the row already stored for the type 7 push.
     */
    @Override
    public void onArticleFailed() {
    }
}
