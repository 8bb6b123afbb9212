package com.evrorex.mynewstand;

import android.view.View;

import com.evrorex.yctbooks.R;

/**
 * A keyword's related content, opened from a notification: the notification's message, then the
 * magazines and articles found for the keyword ("keyword" and "message" extras).
 */
public class RelatedTopicActivity extends DetailedSearchActivity {

    @Override
    protected void showResults() {
        String keyword = getIntent().getStringExtra("keyword");
        String message = getIntent().getStringExtra("message");
        titleView.setText(getString(R.string.search_related_title, keyword));
        if (message != null && !message.isEmpty()) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        search(keyword, true, true, false);
    }
}
