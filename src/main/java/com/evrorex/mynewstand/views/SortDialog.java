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

    private OnItemSelectedListener listener;

    /** For the fragment manager, which recreates the dialog after a rotation or restore. */
    public SortDialog() {
    }

    public SortDialog(Context context, String[] items, String title) {
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        args.putString("title", title);
        setArguments(args);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = requireArguments().getStringArray("items");
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(which, items[which]);
                    }
                })
                .create();
    }
}
