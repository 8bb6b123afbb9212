package dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog showing a message, with a spinning progress indicator while work is under way
 * (showProgress true) or as a plain status message (false). It can't be cancelled by the user;
 * the host dismisses it.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PROGRESS = "show_progress";

    public static ProgressDialogFragment newInstance(String message, boolean showProgress) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_PROGRESS, showProgress);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = requireArguments().getString(ARG_MESSAGE);
        if (requireArguments().getBoolean(ARG_PROGRESS)) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setIndeterminate(true);
            dialog.setMessage(message);
            return dialog;
        }
        return new AlertDialog.Builder(requireContext()).setMessage(message).create();
    }
}
