/*
 * Launches YouTubeVideoActivity under Robolectric with a bare video id in its "url" extra and
 * checks that the page put into its WebView embeds that id.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evrorex.yctbooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeVideoActivityTest {

    @Test
    public void loadsTheEmbedPageForTheGivenVideoId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeVideoActivity.class)
                .putExtra("url", "abc123");
        YouTubeVideoActivity activity = Robolectric.buildActivity(YouTubeVideoActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        // The shadow records the HTML handed to loadData, so the test checks the markup; the
        // trailing "?" shows that parameters follow the id.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://www.youtube.com/embed/abc123?"));
    }
}
