/*
 * Shows a settings screen that compares internal storage with the SD card, reports how much space
 * the app's download folder takes, and lets the user move or clear those downloads. onCreateView
 * binds the views and calls refreshStorageInfo. That method fills the internal figures through
 * StorageInfoTask, fills the SD card figures directly, and marks the current storage from the
 * saved "user_storage" path. Sizes travel as strings from formatBytes and are parsed back by
 * calculateProgress into a used-space percentage for the bars. Moves pass through confirmMove and
 * a dialog to the hosting activity's StorageListener, and clearing runs ClearMemoryTask.
 */
package app.issues;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.views.CircleCheckBox;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import storage.DatabaseHelper;

public class StorageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView by casting the host activity, so it is null until the view is created
     * and the Yes button of the move dialog depends on it.
     */
    private StorageListener listener;

    private LinearLayout internalLayout;
    private LinearLayout externalLayout;

    private LinearLayout internalCheckboxLayout;
    private LinearLayout externalCheckboxLayout;

    private LinearLayout changeStorageLayout;

    private ProgressBar externalSeekBar;
    private ProgressBar internalSeekBar;
    private CircleCheckBox internalCheckBox;
    private CircleCheckBox externalCheckBox;

    private AppCompatTextView internalFreeText;
    private AppCompatTextView externalFreeText;
    private AppCompatButton moveButton;
    private AppCompatTextView usageText;

    private ImageView deleteButton;

    /**
     * Shared by every ClearMemoryTask run: its showing state decides whether a run opens it and
     * whether the finished run refreshes the screen.
     */
    private LoadingDialog progressDialog;

    private DatabaseHelper prefs;
    /**
     * Read for the "user_storage" key, whose saved path decides which storage is marked as current
     * and which way the move button points.
     */
    private PrefsManager storageHelper;

    /**
     * Implemented by the hosting activity; from and to are absolute folder paths, with to always
     * ending in "/.Evrorex".
     */
    public interface StorageListener {
        void moveFiles(String from, String to);
    }

    /**
     * Returns total (1) or available external storage space
     *
     * @return formatted size
     */
    private String getStorageSize(int total) {
        // Measures the SD card volume. Any argument other than 1 returns available space; available
        // blocks are those usable without root, not the raw free count.
        StatFs stat = new StatFs(getExternalStoragePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        long freeBlocks = stat.getFreeBlocks();
        // Multiplying two longs keeps the byte count from overflowing on large cards, which an int
        // product would not.
        long avSize = availableBlocks * blockSize;
        if (total == 1) return formatBytes(totalBlocks * blockSize);
        else return formatBytes(avSize);
    }

    /**
     * Returns path of external storage if any exist
     *
     * @return absolute path of external storage
     */
    private String getExternalStoragePath() {
        // The empty string is the "no SD card" signal: refreshStorageInfo checks isEmpty() before
        // it touches any SD card figure.
        String externalStoragePath = "";
        if (isAdded() && getActivity() != null) {
            File externalDir[] = getActivity().getExternalFilesDirs(null);
            // Index 0 is the primary app folder, so a second non-null entry means a removable
            // volume is mounted; an entry can be null while that volume is unavailable.
            if (externalDir != null && externalDir.length > 1 && externalDir[1] != null)
                externalStoragePath = externalDir[1].getAbsolutePath();
        }
        return externalStoragePath;
    }

    /**
     * Returns available internal storage space
     *
     * @return formatted string of available size
     */
    private String getInternalAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatBytes(availableBlocks * blockSize);
    }

    /**
     * Returns total internal storage space
     */
    private String getInternalTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatBytes(totalBlocks * blockSize);
    }

    /**
     * Calculate total files size of the evrorex
     */
    private long getEvrorexFolderSize() {
        // The storage root the app uses, also when no storage choice has been saved yet.
        String evrorexPath = EvrorexApp.storagePath;
        File statFile = new File(evrorexPath);
        // A missing folder counts as 0 bytes, and a plain file counts as its own length.
        if (!statFile.exists()) return 0;
        if (!statFile.isDirectory()) return statFile.length();

        // Walks the tree breadth-first with this queue instead of by recursion. The length of each
        // child, directories included, is added, but the root's own length is not.
        final List<File> dirs = new LinkedList<File>();
        dirs.add(statFile);
        long result = 0;
        while (!dirs.isEmpty()) {
            final File dir = dirs.remove(0);
            if (!dir.exists()) continue;
            final File[] listFiles = dir.listFiles();
            // A null listing (unreadable folder) and an empty one both add nothing and move on to
            // the next queued folder.
            if (listFiles == null || listFiles.length == 0) continue;
            for (final File child : listFiles) {
                result += child.length();
                if (child.isDirectory()) dirs.add(child);
            }
        }
        return result;
    }

    /**
     * Displays moving confirmations.
     */
    private void showMoveConfirmation(String msg, final boolean moveToSdCard) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alert.setMessage(msg);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when Yes is pressed, so the source is whatever storage path the app holds
                // at that moment.
                String currentPath = EvrorexApp.storagePath;
                if (moveToSdCard) {
                    // true targets ".Evrorex" under the SD card's app folder. false targets
                    // ".Evrorex" on primary shared storage.
                    String destinationDir = getExternalStoragePath() + "/.Evrorex";
                    listener.moveFiles(currentPath, destinationDir);
                } else {
                    String destinationDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
                    listener.moveFiles(currentPath, destinationDir);
                }
            }
        });
        alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    // true asks to move the downloads to the SD card, false back to internal storage
    private void confirmMove(final boolean moveToSdCard) {
        // An unset key yields an empty string, which matches neither target, so the dialog is
        // always shown in that case.
        String currentDir = storageHelper.getStringOrEmpty("user_storage");
        if (moveToSdCard) {
            // Leaves without a dialog when the downloads already sit at the target, so a repeated
            // tap does nothing.
            if (currentDir.equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex"))
                return;
            String msg = "You are about to move all the downloaded magazines from Internal Storage to External SD Card. Do you want to proceed?";
            showMoveConfirmation(msg, moveToSdCard);
        } else {
            if (currentDir.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex"))
                return;
            String msg = "You are about to move all the downloaded magazines from External SD Card to Internal Storage. Do you want to proceed?";
            showMoveConfirmation(msg, moveToSdCard);
        }
    }

    /**
     * Converts the bytes into KB, MB or GB
     */
    private String formatBytes(long size_int) {
        double double_size = size_int;
        String unit = null;
        // Divides by 1024 at most three times, so GB is the largest unit. For example, 5368709120
        // becomes 5242880 KB, then 5120 MB, then "5.0 GB".
        if (double_size >= 1024) {
            double_size = double_size / 1024;
            unit = " KB";
            if (double_size >= 1024) {
                double_size = double_size / 1024;
                unit = " MB";
                if (double_size >= 1024) {
                    double_size = double_size / 1024;
                    unit = " GB";
                }
            }
        }
        // Truncates to two decimals instead of rounding: 1.23456 becomes (int) 123.456 = 123,
        // which gives 1.23.
        double_size = ((int) (double_size * 100)) / 100.00;
        if (unit != null) return double_size + unit;
        // Below 1024 bytes no unit was set, so 512 becomes "512.0 B". Every result has a number, a
        // space and a unit, and calculateProgress relies on that shape.
        return String.valueOf(double_size + " " + "B");
    }

    /**
     * Calculates the percentage of space used.
     */
    private int percentFree(double total, double free) {
        // Gives the used share, not the free share, truncated toward zero. A total of 32 with 8
        // free gives (24 * 100) / 32 = 75.
        return (int) (((total - free) * 100) / total);
    }

    private void deleteFile(File dir) {
        // Children go first because File.delete removes a directory only when it is empty.
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                deleteFile(file);
            }
        }
        dir.delete();
    }

    /**
     * Returns progress to show in seek bar for memory used.
     *
     * @param total    Total Size along with units.
     * @param freeSize Free space along with units.
     * @return Progress
     */
    private int calculateProgress(String total, String freeSize) {
        // Splits strings made by formatBytes on the space, so index 0 is the number and index 1 is
        // the unit.
        String tArr[] = total.split("\\s");
        String fArr[] = freeSize.split("\\s");

        String tUnit = tArr[1];
        String fUnit = fArr[1];

        // With the same unit the numbers compare directly: "10.0 GB" with "2.5 GB" free gives (7.5
        // * 100) / 10 = 75.
        if (tUnit.equalsIgnoreCase(fUnit)) {
            return percentFree(Double.valueOf(tArr[0]), Double.valueOf(fArr[0]));
        } else {
            // Brings the free figure down to the total's unit. For example, "64.0 GB" with "512.0
            // MB" free gives 0.5 GB and then (63.5 * 100) / 64 = 99. Any free unit other than MB
            // is treated as KB here and divided twice.
            if (tUnit.equalsIgnoreCase("GB")) {
                if (fUnit.equalsIgnoreCase("MB")) {
                    double fFreeValInMb = Double.parseDouble(fArr[0]);
                    double fFreeValInGb = (fFreeValInMb / 1024);
                    return percentFree(Double.valueOf(tArr[0]), fFreeValInGb);
                } else {
                    double fFreeValInKb = Double.parseDouble(fArr[0]);
                    double fFreeValInMb = fFreeValInKb / 1024;
                    double fFreeValInGb = fFreeValInMb / 1024;
                    return percentFree(Double.valueOf(tArr[0]), fFreeValInGb);
                }
            } else if (tUnit.equalsIgnoreCase("MB")) {
                double fFreeValInKb = Double.parseDouble(fArr[0]);
                double fFreeValInMb = (fFreeValInKb / 1024);
                return percentFree(Double.valueOf(tArr[0]), fFreeValInMb);
            }
        }
        // Reached when the units differ and the total is neither GB nor MB; the two numbers are
        // then compared as they are.
        return percentFree(Double.valueOf(tArr[0]), Double.valueOf(fArr[0]));
    }

    /**
     * The list returned by doInBackground is read by index in onPostExecute, so the order used,
     * total, free must stay the same in both places.
     */
    private class StorageInfoTask extends BackgroundTask<String, Void, List> {
        @Override
        protected List doInBackground(String... params) {
            // The folder walk and the StatFs reads run here, so the fragment's views are touched
            // only in onPostExecute.
            long evrorexSize = getEvrorexFolderSize();
            String usedMemory = formatBytes(evrorexSize);
            String totalMemory = getInternalTotalSize();
            String freeMemory = getInternalAvailableSpace();
            List<String> space = new ArrayList<>();
            space.add(usedMemory);
            space.add(totalMemory);
            space.add(freeMemory);
            return space;
        }

        @Override
        protected void onPostExecute(List list) {
            // The usage line is updated only for a non-empty size string; the free text and the
            // bar always follow items 1 and 2.
            if (list.get(0) != null && !((String) list.get(0)).isEmpty())
                usageText.setText("Memory used by Evrorex : " + (String) list.get(0));
            internalFreeText.setText(list.get(2) + " free of " + list.get(1));
            internalSeekBar.setProgress(calculateProgress((String) list.get(1), (String) list.get(2)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.storage_move_file_button:
                // The direction comes from the button label that refreshStorageInfo sets, so this
                // literal must match that label exactly. Any other label, including one never set
                // when there is no SD card, asks for a move to the SD card.
                if (moveButton.getText().equals("Move to Internal Storage")) {
                    confirmMove(false);
                } else {
                    confirmMove(true);
                }
                break;
            case R.id.deletemagzter:

                // An analytics event is recorded on every tap of the delete icon, before the user
                // confirms.
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("OS", "Android");
                eventParams.put("Type", "Memory Page");
                eventParams.put("Action", "SP - Memory - Delete");
                eventParams.put("Page", "Settings Page");
                CommonUtils.trackAppClick(getActivity(), eventParams);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

                builder.setMessage("Are you sure you want to clear the memory? This will remove all the downloaded magazines from your device.");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the thread pool executor rather than the default execute(), so
                        // the deletion does not wait behind a StorageInfoTask already queued.
                        new ClearMemoryTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
        }
    }

    public static StorageFragment newInstance() {
        StorageFragment fragment = new StorageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, because refreshStorageInfo reads the saved storage path
        // from it.
        storageHelper = PrefsManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_storage, container, false);

        // Throws ClassCastException if the host activity does not implement StorageListener.
        listener = (StorageListener) getActivity();

        prefs = new DatabaseHelper(getActivity());
        prefs.open();

        progressDialog = new LoadingDialog(getContext());

        internalLayout = (LinearLayout) rootView.findViewById(R.id.storage_layout_internal);
        externalLayout = (LinearLayout) rootView.findViewById(R.id.storage_layout_external);

        internalCheckboxLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkbox_internal);
        externalCheckboxLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkbox_external);

        changeStorageLayout = (LinearLayout) rootView.findViewById(R.id.change_storage_layout);

        externalSeekBar = (ProgressBar) rootView.findViewById(R.id.external_seekbar);
        internalSeekBar = (ProgressBar) rootView.findViewById(R.id.internal_seekbar);
        internalCheckBox = (CircleCheckBox) rootView.findViewById(R.id.checkbox_internal);
        externalCheckBox = (CircleCheckBox) rootView.findViewById(R.id.checkbox_external);
        internalFreeText = (AppCompatTextView) rootView.findViewById(R.id.internal_free_text);
        externalFreeText = (AppCompatTextView) rootView.findViewById(R.id.external_free_text);
        moveButton = (AppCompatButton) rootView.findViewById(R.id.storage_move_file_button);
        usageText = (AppCompatTextView) rootView.findViewById(R.id.evrorex_usage);

        deleteButton = (ImageView) rootView.findViewById(R.id.deletemagzter);

        internalCheckBox.setOnClickListener(this);
        externalCheckBox.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        externalLayout.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Called only after every view is looked up, because it writes to the text views, bars and
        // layouts at once.
        refreshStorageInfo();

        return rootView;
    }

    private void refreshStorageInfo() {
        new StorageInfoTask().execute();
        // The SD card rows stay hidden unless a second storage volume exists, and their figures
        // are read on the calling thread rather than in StorageInfoTask.
        if (!getExternalStoragePath().isEmpty()) {
            externalLayout.setVisibility(View.VISIBLE);
            changeStorageLayout.setVisibility(View.VISIBLE);
            // An argument of 1 asks for the card's total size and 2 for its available space.
            String externalTotal = getStorageSize(1);
            String externalFree = getStorageSize(2);

            if (!externalTotal.isEmpty() && !externalFree.isEmpty()) {
                externalFreeText.setText(externalFree + " free of " + externalTotal);
                externalSeekBar.setProgress(calculateProgress(externalTotal, externalFree));
            }
        }

        if (!getExternalStoragePath().isEmpty()) {
            // The SD card tick shows only when the saved path is the SD card's ".Evrorex" folder.
            // Otherwise, or without a card, the internal tick shows.
            if (storageHelper.getStringOrEmpty("user_storage").equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex")) {
                externalCheckboxLayout.setVisibility(View.VISIBLE);
                internalCheckboxLayout.setVisibility(View.INVISIBLE);
                moveButton.setText("Move to Internal Storage");
            } else {
                internalCheckboxLayout.setVisibility(View.VISIBLE);
                externalCheckboxLayout.setVisibility(View.INVISIBLE);
                moveButton.setText("Move to External Storage");
            }
        } else {
            internalCheckboxLayout.setVisibility(View.VISIBLE);
            externalCheckboxLayout.setVisibility(View.INVISIBLE);
        }
        // Ticks both checkboxes a second later, on the thread that called this method. Only the
        // tick inside the visible checkbox layout is seen, because the other layout is INVISIBLE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                externalCheckBox.setChecked(true);
                internalCheckBox.setChecked(true);
            }
        }, 1000);
    }

    public void refresh() {
        // Skipped when the fragment is detached, since the storage lookups need its activity.
        if (isAdded()) refreshStorageInfo();
    }

    public class ClearMemoryTask extends BackgroundTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only if it is not already up, and makes it non-cancelable so the
            // user cannot leave while files are deleted.
            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Deletes the same folder that getEvrorexFolderSize measures.
                String evrorexPath = EvrorexApp.storagePath;
                File file = new File(evrorexPath);
                deleteFile(file);
            } catch (Exception e) {
                // A failed delete is only logged; onPostExecute still runs and refreshes the
                // figures.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reset text and the refresh run only while the shared dialog is still showing, so
            // an overlapping run that finds it already dismissed leaves the screen alone.
            if (progressDialog.isShowing()) {
                // Set right away so the label reads zero before StorageInfoTask reports the size
                // it measures again.
                usageText.setText("Memory used by Evrorex : 0.0 KB");
                refreshStorageInfo();
                progressDialog.dismiss();
            }
        }
    }
}
