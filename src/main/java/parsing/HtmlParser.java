package parsing;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses article HTML with jsoup.
 */
public final class HtmlParser {

    private HtmlParser() {
    }

    public static Document parse(String html) {
        return Jsoup.parse(html);
    }
}
