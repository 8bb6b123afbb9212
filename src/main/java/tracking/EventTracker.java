/*
 * Turns positional event values into a named property map and sends it to CleverTap as an
 * analytics event. Each public method picks an event name and a fixed array of property names,
 * then hands both with its arguments to push, which pairs them by index. The tracker keeps only
 * the application context, and the CleverTap instance is looked up from it again on every send.
 * Errors never reach the caller.
 */
package tracking;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.utils.AppLog;

import java.util.HashMap;

/**
 * Sends the reading, search and purchase events to the analytics service. Each method takes its
 * event's values in a fixed order (the names below); a failure to send is dropped.
 */
public class EventTracker {

    /**
     * Each name's index is the position its value must take in trackEvent's arguments, so
     * reordering this array or the caller's values mislabels the data without any error.
     */
    private static final String[] NEWS_VIEW = {"UserId", "Timestamp", "OS", "Test", "Language",
            "Page", "Day Of Week", "Hour", "Country", "DeviceId"};
    private static final String[] CATEGORY_VIEW = {"UserId", "DeviceId", "OS", "StoreId", "Test",
            "CategoryId", "Timestamp"};
    private static final String[] NEWS_ARTICLE = {"ArticleId", "UserId", "Source", "Reading Time",
            "Device", "OS", "Timestamp", "Country", "Gender", "Birth Year", "Test"};
    private static final String[] CLIP_VIEW = {"MagazineId", "IssueId", "UserId", "DeviceId",
            "ProfileId", "ClipId", "Nickname", "Page", "Gold", "Categories", "Age Rating", "Language",
            "Device", "OS", "Timestamp", "StoreId"};
    private static final String[] PAGE_EXIT = {"Page", "Count"};
    private static final String[] SEARCH = {"Query", "Type", "Filter", "StoreId", "UserId", "Country",
            "OS", "Timestamp", "Day", "Month", "Year", "Test"};
    private static final String[] ARTICLE_READ = {"ArticleId", "UserId", "MagazineId", "IssueId",
            "StoreId", "DeviceId", "CategoryId", "Read Type", "Duration", "Pages", "Flips", "Device",
            "OS", "Timestamp", "Day", "Month", "Year", "Country", "Gender", "Birth Year", "Test"};
    private static final String[] PURCHASE = {"MagazineId", "ProductId", "Payment Type", "OS",
            "Timestamp", "Email", "Country", "Coupon Type"};

    private final Context context;

    public EventTracker(Context context) {
        // Only the application context is kept, so the tracker holds no reference to a screen that
        // may be destroyed before a later event is sent.
        this.context = context.getApplicationContext();
    }

    public void trackEvent(Object... values) {
        push("News Viewed", NEWS_VIEW, values);
    }

    public void recordPageView(Object... values) {
        push("Article Category Viewed", CATEGORY_VIEW, values);
    }

    public void trackArticle(Object... values) {
        push("News Article Viewed", NEWS_ARTICLE, values);
    }

    public void trackClipView(Object... values) {
        push("Clip Viewed", CLIP_VIEW, values);
    }

    public void trackPageExit(Object... values) {
        push("Page Exit", PAGE_EXIT, values);
    }

    public void logSearch(Object... values) {
        push("Search", SEARCH, values);
    }

    public void logSearchEvent(Object... values) {
        push("Search", SEARCH, values);
    }

    public void logArticleRead(Object... values) {
        push("Article Read", ARTICLE_READ, values);
    }

    public void logEvent(Object... values) {
        push("Purchase Started", PURCHASE, values);
    }

    /** Pairs names and values by position; null values are left out. */
    private void push(String event, String[] names, Object[] values) {
        HashMap<String, Object> props = new HashMap<>();
        // The loop stops at the shorter array, so extra values are dropped and missing trailing
        // values leave their names out; for example PAGE_EXIT with ("Home", 3, "x") gives
        // {Page=Home, Count=3}.
        for (int i = 0; i < names.length && i < values.length; i++) {
            // A caller can leave out a middle property by passing null in its slot; PAGE_EXIT with
            // (null, 3) gives only {Count=3}.
            if (values[i] != null) {
                props.put(names[i], values[i]);
            }
        }
        try {
            // The instance is fetched on each send; when it is null the event is discarded and
            // nothing is logged.
            CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
            if (cleverTap != null) {
                cleverTap.pushEvent(event, props);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the push is logged with the event name and
            // swallowed, so tracking never throws into the screen that called it.
            AppLog.error("EventTracker", event + ": " + e);
        }
    }
}
