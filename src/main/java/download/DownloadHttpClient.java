package download;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.IOException;

/**
 * The HTTP client of one download: a served cz.msebera client that sends the given user agent and
 * is closed when the download ends.
 */
public class DownloadHttpClient {
    private final CloseableHttpClient client;

    private DownloadHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static DownloadHttpClient newInstance(String userAgent) {
        return new DownloadHttpClient(HttpClients.custom().setUserAgent(userAgent).useSystemProperties().build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
