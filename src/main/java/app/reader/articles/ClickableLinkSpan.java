/*
 * A ClickableSpan that draws its text in a fixed colour and, on click, hands the span's text
 * without its first character, together with the sendAsTag flag, to a required listener.
 */
package app.reader.articles;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableLinkSpan extends ClickableSpan {

    public interface SpanClickListener {
        void onTextClicked(String clickedText,boolean sendAsTag);
    }

    private final int textColor;

    private SpanClickListener listener;
    private boolean sendAsTag;

    public ClickableLinkSpan(int textColor, SpanClickListener listener,boolean sendAsTag) {
        this.textColor = textColor;
        this.listener = listener;
        this.sendAsTag = sendAsTag;

        // The fields are assigned before this check, but a null listener still aborts
        // construction.
        if (listener == null) {
            throw new RuntimeException("constructor, click listener not specified. Are you sure you need to use this class?");
        }
    }

    @Override
    public void onClick(View widget) {
        CharSequence text = ((TextView) widget).getText();
        Spanned s = (Spanned) text;
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        // The widget must be a TextView holding Spanned text; a span with start 10 and end 15
        // reports subSequence(11, 15), which is four characters.
        listener.onTextClicked(text.subSequence(start+1, end).toString(),sendAsTag);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.textColor);
    }
}
