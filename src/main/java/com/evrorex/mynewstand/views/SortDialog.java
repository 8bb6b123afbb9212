package com.evrorex.mynewstand.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled list of choices (sort orders or filters); the chosen row goes to the listener.
 */
public class SortDialog extends DialogFragment {

    /** Told the chosen row's position and text. */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }

    private final Context context;
    private final String[] items;
    private final String title;
    private OnItemSelectedListener listener;

    public SortDialog(Context context, String[] items, String title) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(which, items[which]);
                    }
                })
                .create();
    }
}
