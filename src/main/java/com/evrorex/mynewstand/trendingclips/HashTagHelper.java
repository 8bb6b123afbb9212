/*
 * Colors every word that starts with '#' in one TextView, makes those words clickable when a
 * callback is given, and can cut the text to three or two lines ending in a clickable " ...More"
 * marker. Instances come only from HashTagHelperFactory.create, and one of the attach methods then
 * binds the helper to a single TextView. Attaching installs a TextWatcher that, on every non-empty
 * change, strips all CharacterStyle spans and rescans for hashtags. With a callback, spans are
 * ClickableLinkSpan objects that report taps to onTextClicked, which forwards them to the
 * callback; without one, they are plain ForegroundColorSpan coloring.
 */
package com.evrorex.mynewstand.trendingclips;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.reader.articles.ClickableLinkSpan;

public class HashTagHelper implements ClickableLinkSpan.SpanClickListener {

    private int highlightColor;
    private HashTagCallback callback;
    private TextView textView;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is skipped, so clearing the view leaves any existing spans in place until
            // text arrives again.
            if (s.length() > 0) {
                refreshSpans(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private HashTagHelper(int highlightColor, HashTagCallback callback) {
        this.highlightColor = highlightColor;
        this.callback = callback;
    }

    private void refreshSpans(CharSequence s) {
        Spannable s1 = (Spannable) textView.getText();
        // Every CharacterStyle in range is removed, including the " ...More" span and any styling
        // not added by this class, before hashtags are reapplied.
        CharacterStyle[] spans = s1.getSpans(0, s.length(), CharacterStyle.class);
        for (CharacterStyle span : spans) {
            s1.removeSpan(span);
        }
        highlightHashTags(s);
    }

    /**
     * Starts one character past start (the '#') and advances until a plain space or the end of the
     * text, returning that index as an exclusive end; e.g. "#news today" with start 0 returns 5.
     * Only ' ' ends a word, so tabs and newlines stay inside it.
     */
    private int findWordEnd(CharSequence text, int start) {
        int index = start;
        do
            index++;
        while (index < text.length() && isNotSpace(String.valueOf(text.charAt(index))));
        return index == -1 ? text.length() : index;
    }

    private boolean isNotSpace(String s) {
        return !s.equals(" ");
    }

    /**
     * Differs from applyMoreSpan only in the boolean passed to ClickableLinkSpan; the link spans
     * exist only when a callback is set, which is also the only case where this helper is handed
     * out as a click listener.
     */
    private void applyHashTagSpan(final int start, int end) {
        ((Spannable) textView.getText()).setSpan(callback != null ? new ClickableLinkSpan(highlightColor, this, false) : new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void applyMoreSpan(int start, int end) {
        ((Spannable) textView.getText()).setSpan(callback != null ? new ClickableLinkSpan(highlightColor, this, true) : new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Applies a hashtag span to every word in the given text that starts with '#'
     */
    private void highlightHashTags(CharSequence text) {
        // Trace for "hi #tag x": the '#' at index 3 is read with i becoming 4, findWordEnd(text,
        // 3) returns 7, the span covers 3..7, and scanning resumes at 7. Because the loop stops
        // before the last character, a lone '#' at the very end is never highlighted.
        int textLength = text.length();
        int i = 0;
        while (i < textLength - 1) {
            char c = text.charAt(i++);
            if (c == '#') {
                int endWord = findWordEnd(text, i - 1);
                applyHashTagSpan(i - 1, endWord);
                i = endWord;
            }
        }
    }

    public void attachMoreToThreeLines(TextView hashTextView, boolean withArrow) {
        // A helper keeps one TextView and registers its watcher on it, so a second attach on the
        // same instance throws instead of rebinding.
        if (this.textView != null) {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }
        textView = hashTextView;
        textView.addTextChangedListener(textWatcher);

        // Re-setting the text as SPANNABLE makes the later casts of getText() to Spannable hold.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);

        if (callback != null) {
            // LinkMovementMethod is what routes taps to ClickableSpan objects, and the transparent
            // highlight hides the selection color on press.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }

        // getLineCount returns 0 when there is no layout yet, so the truncation only happens once
        // the view has been laid out.
        if (withArrow && textView.getLineCount() > 3) {
            int endIndexOfLastLine = textView.getLayout().getLineVisibleEnd(2);
            textView.setMaxLines(3);
            // getLineVisibleEnd(2) is the character offset just past the third line, and 8 is the
            // length of " ...More". For example, an end of 120 keeps characters 0..112, and the
            // marker brings the text back to 120 characters.
            String newString = textView.getText().toString().substring(0, (endIndexOfLastLine - 8)) + " ...More";
            int index = newString.indexOf(" ...More");
            // setText fires the watcher, which strips all spans, so the More span has to be
            // applied after this call to survive.
            textView.setText(newString);
            applyMoreSpan(index, index + 8);
        }
        highlightHashTags(textView.getText());
    }

    public void attachMoreToTwoLines(TextView hashTextView, boolean withArrow) {
        if (this.textView != null) {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }
        textView = hashTextView;
        textView.addTextChangedListener(textWatcher);

        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);

        if (callback != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }

        if (withArrow && textView.getLineCount() > 2) {
            int endIndexOfLastLine = textView.getLayout().getLineVisibleEnd(1);
            textView.setMaxLines(2);
            // Math.max clamps the cut when the first two lines hold fewer than 8 characters; an
            // end of 5 leaves just " ...More".
            String newString = textView.getText().toString().substring(0, Math.max(0, endIndexOfLastLine - 8)) + " ...More";
            int index = newString.indexOf(" ...More");
            textView.setText(newString);
            applyMoreSpan(index, index + 8);
        }
        highlightHashTags(textView.getText());
    }

    @Override
    public void onTextClicked(String text, boolean isHash) {
        // Reached only through ClickableLinkSpan, which is created only when callback is non-null.
        callback.onHashTagClicked(text,isHash);
    }

    public interface HashTagCallback {
        void onHashTagClicked(String view, boolean isHash);
    }

    public static abstract class HashTagHelperFactory {

        /**
         * Create an instance of HashTagHelper
         *
         * @param highlightColor The color of HashTags
         * @param callback       Callback for HashTag Click
         * @return a new HashTagHelper
         */
        public static HashTagHelper create(int highlightColor, HashTagCallback callback) {
            return new HashTagHelper(highlightColor, callback);
        }
    }
}
