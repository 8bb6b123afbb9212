package com.evrorex.mynewstand;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.talvarex.evrorex.utils.AppLog;
import com.evrorex.mynewstand.download.DownloadPrefs;

import java.util.HashMap;
import java.util.Map;

import download.DownloadListener;
import download.DownloadTask;
import storage.DatabaseHelper;

/**
 * Runs the issue downloads the screens ask for with the action
 * "com.talvarex.evrorex.IDownloadService". The "type" extra says what to do with the download of
 * "url": 6 starts it, 4 stops it, 3 stops it for a restart and 5 starts a saved one again (both
 * sent by ConnectivityReceiver when the network is back). Each download is a DownloadTask into
 * "fileRoot": one PDF a page for a bulk download, else a single file. Progress goes to the
 * database (status "2" downloading, "1" done, "0" stopped) and is broadcast on "com.talvarex.evrorex" with "type" 6 (started), 0 (progress),
 * 4 (stopped or failed) and 1 (finished), "zero_pdf_position" as sent ("edition,magazine,content
 * type,format") and "process_progress"/"download" (percent).
 */
public class DownloadService extends Service {
    public static final String ACTION = "com.talvarex.evrorex.IDownloadService";
    public static final String BROADCAST = "com.talvarex.evrorex";
    private static final int SLOTS = 3;

    /** The running downloads by url. */
    private final Map<String, Download> downloads = new HashMap<>();
    private DatabaseHelper database;

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DatabaseHelper(this);
        database.open();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra("url") == null) {
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra("url");
        switch (intent.getIntExtra("type", -1)) {
            case 6:
                start(new Download(intent));
                break;
            case 4:
                stop(url, intent.getBooleanExtra("has_to_update", true), true);
                break;
            case 3:
                stop(url, true, false);
                break;
            case 5:
                resume(url);
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Download download : downloads.values()) {
            download.task.cancel(true);
        }
        downloads.clear();
        database.close();
        super.onDestroy();
    }

    /** A download already running for the url is left to go on. */
    private void start(Download download) {
        if (downloads.containsKey(download.url)) {
            return;
        }
        download.save(this);
        database.addDownload(download.magazineId, download.editionId, download.contentType, download.url,
                download.fileRoot, download.format, download.bulk ? "1" : "2", download.title);
        downloads.put(download.url, download);
        download.task = new DownloadTask(this, download.url, download.fileRoot, download.bulk, download.bucket,
                download.pageCount, true, download.position, download);
        download.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        broadcast(download, 6, "0");
    }

    /**
     * Stops the url's download. forget drops its saved entry too, so the network coming back does
     * not restart it; update records the stop in the database (a removed issue has no row left).
     */
    private void stop(String url, boolean update, boolean forget) {
        Download download = downloads.remove(url);
        if (forget) {
            forget(url);
        }
        if (download == null) {
            return;
        }
        download.task.cancel(true);
        if (update) {
            database.updateDownloadStatus(download.magazineId, download.editionId, download.contentType, "0",
                    String.valueOf(download.task.getPercent()));
        }
        broadcast(download, 4, String.valueOf(download.task.getPercent()));
        stopIfIdle();
    }

    private void resume(String url) {
        for (int i = 0; i < SLOTS; i++) {
            String saved = DownloadPrefs.getUrl(this, i);
            if (saved.startsWith(url + ",,,")) {
                start(new Download(this, i, saved));
                return;
            }
        }
    }

    private void forget(String url) {
        for (int i = 0; i < SLOTS; i++) {
            if (DownloadPrefs.getUrl(this, i).startsWith(url + ",,,")) {
                DownloadPrefs.removeUrl(this, i);
            }
        }
    }

    private void stopIfIdle() {
        if (downloads.isEmpty()) {
            stopSelf();
        }
    }

    private void broadcast(Download download, int type, String percent) {
        Intent intent = new Intent(BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("zero_pdf_position", download.position);
        intent.putExtra("process_progress", percent);
        intent.putExtra("download", percent);
        sendBroadcast(intent);
    }

    /**
     * One download: what its intent said, and its task. The task reports here on the main thread.
     */
    private class Download implements DownloadListener {
        final String url;
        final String position;
        final String fileRoot;
        final String bucket;
        final String pageCount;
        final String title;
        final boolean bulk;
        final String editionId;
        final String magazineId;
        final String contentType;
        final String format;
        DownloadTask task;

        Download(Intent intent) {
            this(intent.getStringExtra("url"), intent.getStringExtra("zero_pdf_position"),
                    intent.getStringExtra("fileRoot"), intent.getStringExtra("bucket_name"),
                    intent.getStringExtra("pageCount"), intent.getStringExtra("edition_title"),
                    intent.getBooleanExtra("bulk_download", false));
        }

        /** From the entry saveUrl wrote: url, bulk, title, position, paused, page count. */
        Download(DownloadService service, int slot, String saved) {
            this(saved.split(",,,", -1)[0], saved.split(",,,", -1)[3], DownloadPrefs.getString(service, "url" + slot + "fileroot"),
                    DownloadPrefs.getString(service, "url" + slot + "bucket"), saved.split(",,,", -1)[5],
                    saved.split(",,,", -1)[2], Boolean.parseBoolean(saved.split(",,,", -1)[1]));
        }

        private Download(String url, String position, String fileRoot, String bucket, String pageCount,
                         String title, boolean bulk) {
            this.url = url;
            this.position = position == null ? "" : position;
            this.fileRoot = fileRoot;
            this.bucket = bucket == null || bucket.isEmpty() ? "empty" : bucket;
            this.pageCount = bulk && pageCount != null ? pageCount : "1";
            this.title = title == null ? "" : title;
            this.bulk = bulk;
            String[] parts = (this.position + ",,,").split(",", -1);
            editionId = parts[0];
            magazineId = parts[1];
            contentType = parts[2].isEmpty() ? "1" : parts[2];
            format = parts[3];
        }

        /** Saved in a free slot (or its own) for ConnectivityReceiver; with none free, not saved. */
        void save(DownloadService service) {
            for (int i = 0; i < SLOTS; i++) {
                String saved = DownloadPrefs.getUrl(service, i);
                if (saved.isEmpty() || saved.startsWith(url + ",,,")) {
                    DownloadPrefs.saveUrl(service, i, url, fileRoot, bulk, title, position, false, pageCount);
                    DownloadPrefs.putString(service, "url" + i + "bucket", bucket);
                    return;
                }
            }
        }

        @Override
        public void onStart(DownloadTask task) {
            AppLog.verbose("download", "start " + url + " -> " + fileRoot);
        }

        @Override
        public void onProgress(DownloadTask task) {
            if (downloads.get(url) != this) {
                return;
            }
            String percent = String.valueOf(task.getPercent());
            database.updateDownloadStatus(magazineId, editionId, contentType, "2", percent);
            broadcast(this, 0, percent);
        }

        @Override
        public void onComplete(DownloadTask task) {
            if (downloads.get(url) != this) {
                return;
            }
            downloads.remove(url);
            forget(url);
            database.updateDownloadStatus(magazineId, editionId, contentType, "1", "100");
            broadcast(this, 1, "100");
            stopIfIdle();
        }

        /**
         * The saved entry stays, so the network coming back starts the download again.
         */
        @Override
        public void onError(final DownloadTask task, final Throwable error) {
            if (downloads.get(url) != this) {
                return;
            }
            AppLog.error("download", url + ": " + error);
            downloads.remove(url);
            database.updateDownloadStatus(magazineId, editionId, contentType, "0", String.valueOf(task.getPercent()));
            broadcast(this, 4, String.valueOf(task.getPercent()));
            stopIfIdle();
        }
    }
}
