package com.talvarex.evrorex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: time and count labels, eligibility and free articles. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private static String secondsAgo(long seconds) {
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    /** Posts (timeAgo) and news (timeAgoAlt) differ only at exactly four minutes. */
    @Test
    public void timeAgoLabels() {
        assertEquals("Just now", CommonUtils.timeAgo(secondsAgo(4 * 60 + 5)));
        assertEquals("4 minutes ago", CommonUtils.timeAgoAlt(secondsAgo(4 * 60 + 5)));
        assertEquals("2 hours ago", CommonUtils.timeAgo(secondsAgo(2 * 3600 + 60)));
        assertEquals("3 days ago", CommonUtils.timeAgoAlt(secondsAgo(3 * 86400 + 60)));
        assertEquals("", CommonUtils.timeAgo("yesterday"));
    }

    /** A video's length shows its own seconds; an article's read time rounds and caps at ten minutes. */
    @Test
    public void durationAndReadTime() {
        assertEquals("1:35", CommonUtils.formatDuration("95"));
        assertEquals("1:1:05", CommonUtils.formatDuration("3665"));
        assertEquals("2 Mins Read", CommonUtils.readTimeMinutes("125"));
        assertEquals("1 Min Read", CommonUtils.readTimeMinutes("90"));
        assertEquals("10+ Mins Read", CommonUtils.readTimeMinutes("3700"));
    }

    @Test
    public void countLabels() {
        assertEquals("9999", CommonUtils.formatCount(9999));
        assertEquals("12.3K", CommonUtils.formatCount(12345));
        assertEquals("1.5M", CommonUtils.formatCount(1500000));
    }

    /** The home's checks: free-everywhere or free-in-this-country magazines, and the age rating. */
    @Test
    public void eligibilityAndAgeRating() {
        assertTrue(CommonUtils.isEligible("1", "0"));
        assertTrue(CommonUtils.isEligible("2", "1"));
        assertFalse(CommonUtils.isEligible("2", "0"));
        assertTrue(CommonUtils.isWithinLimit("18", "12"));
        assertFalse(CommonUtils.isWithinLimit("12", "18"));
    }

    /** Articles opened under the free allowance are stored as a comma list; only those are free. */
    @Test
    public void freeArticles() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance(context).putString("free_article_id", "501,502");
        assertTrue(CommonUtils.isFreeArticle(context, "502"));
        assertFalse(CommonUtils.isFreeArticle(context, "50"));
    }
}
