package request;

import cz.msebera.android.httpclient.client.methods.HttpGet;

/**
 * The GET request of a single-file download; a resumed download adds its Range header.
 */
public class DownloadRequest extends HttpGet {

    public DownloadRequest(String url) {
        super(url);
    }
}
