package remote;

import android.content.Context;

import com.talvarex.evrorex.utils.AppLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the page files of an issue kept in a storage bucket: one GET a page, whose length
 * getContentLength reports until the next openStream.
 */
public class RemoteFileFetcher {
    private HttpURLConnection connection;
    private long contentLength = -1;

    public RemoteFileFetcher(Context context) {
    }

    /**
     * Opens the file at url in the bucket sourceId. The stream is read by the caller and ended by
     * close().
     */
    public InputStream openStream(String sourceId, String url) throws IOException {
        close();
        AppLog.verbose("download", "bucket " + sourceId + ": " + url);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            int code = connection.getResponseCode();
            close();
            throw new IOException("HTTP " + code + " for " + url);
        }
        contentLength = connection.getContentLengthLong();
        return new BufferedInputStream(connection.getInputStream());
    }

    public long getContentLength() {
        return contentLength;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
