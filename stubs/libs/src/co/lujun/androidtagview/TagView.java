package co.lujun.androidtagview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for co.lujun androidtagview's TagView (not served by the registry): one tag, a text
 * view that reports taps and long presses with its position in the container.
 */
public class TagView extends TextView {

    /** What a TagContainerLayout reports about its tags. */
    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, final int position, final String text, final OnTagClickListener listener) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        if (listener != null) {
            setOnClickListener(v -> listener.onTagClick(position, text));
            setOnLongClickListener(v -> {
                listener.onTagLongClick(position, text);
                return true;
            });
        }
    }
}
