package app.billing;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tapped link of a text view to a LinkListener instead of opening it: mail and phone links
 * come with their address, other links as their url.
 */
public class LinkMovementHandler extends LinkMovementMethod {

    /** What kind of address a tapped link names. */
    public enum LinkTarget { EMAIL, PHONE }

    /** Told the tapped link. */
    public interface LinkListener {
        void onLinkClick(String url, LinkTarget type);

        void onUrlClick(String url);
    }

    private final LinkListener listener;

    public LinkMovementHandler(LinkListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        String url = links[0].getURL();
        if (url.startsWith("mailto:")) {
            listener.onLinkClick(url.substring("mailto:".length()), LinkTarget.EMAIL);
        } else if (url.startsWith("tel:")) {
            listener.onLinkClick(url.substring("tel:".length()), LinkTarget.PHONE);
        } else {
            listener.onUrlClick(url);
        }
        return true;
    }
}
