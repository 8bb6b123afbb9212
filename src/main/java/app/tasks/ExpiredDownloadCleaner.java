/*
 * Removes downloaded library editions older than a fixed age from storage and marks them deleted
 * in the database. doInBackground walks every library download record and compares its stored
 * millisecond timestamp with the current time. For each expired edition it deletes the edition's
 * folder and updates two status columns. setDbHelper must be called before the task runs, because
 * the helper is never created here.
 */
package app.tasks;

import android.os.AsyncTask;

import com.talvarex.evrorex.utils.EvrorexApp;
import com.evrorex.mynewstand.models.LibraryDownload;
import storage.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class ExpiredDownloadCleaner extends AsyncTask<Void, String, Void> {

    private DatabaseHelper dbHelper;

    /** Renames the file first, then deletes the renamed copy. */
    private void renameAndDelete(File file) {
        // Appending the current millisecond time gives the target a new name before its contents
        // are removed.
        File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(renamed);
        deleteRecursively(renamed);
    }

    /** Deletes a file or directory recursively. */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            File[] children = file.listFiles();
            // listFiles returns null for a plain file or an unreadable directory; the null check
            // then skips straight to deleting the path itself.
            for (int i = 0; children != null && i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteRecursively(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        // The directory is deleted last because File.delete fails on a directory that still has
        // children.
        file.delete();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<LibraryDownload> downloadedLib = dbHelper.getLibraryDownloads();
        if (downloadedLib == null || downloadedLib.size() <= 0)
            return null;

        for (int i = 0; i < downloadedLib.size(); i++) {
            // The stored time must be a numeric string, or parseLong throws and ends the whole
            // pass.
            long downloaded_time = Long.parseLong(downloadedLib.get(i).getCurrentMilliTime());
            long current = System.currentTimeMillis();
            long diff = current - downloaded_time;
            // 432000000 ms is five days; a record saved six days ago gives diff 518400000 and is
            // removed, one saved four days ago is kept.
            if (diff > 432000000) {
                // Path layout: storagePath/Library/<magazineId>/<magazineId>/<editionId>.
                String path = EvrorexApp.storagePath + "/Library/" + downloadedLib.get(i).getMagazineId() + "/" + downloadedLib.get(i).getMagazineId() + "/" + downloadedLib.get(i).getEditionId();

                renameAndDelete(new File(path));
                // Download status becomes "0" and delete status "1" whatever the outcome of the
                // file removal above.
                dbHelper.updateLibraryDownloadStatus(downloadedLib.get(i).getMagazineId(), downloadedLib.get(i).getEditionId(), "0");
                dbHelper.updateLibraryDeleteStatus(downloadedLib.get(i).getMagazineId(), downloadedLib.get(i).getEditionId(), "1");
            }
        }
        return null;
    }

    public void setDbHelper(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
