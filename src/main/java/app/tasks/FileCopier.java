/*
 * Copies a file or directory tree to a new location in the background, removes the source after a
 * successful copy, and reports progress and outcome to the caller. The constructor opens the
 * database, treats the context as the CopyProgressListener and starts the copy at once. The task
 * sums the source size, compares it with the free space under the destination's parent, then
 * copies recursively while publishing a running byte total. Progress updates replace paths under
 * an "Evrorex" folder with magazine names from the database, which stays open until the task
 * finishes.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;

import storage.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopier {

    /**
     * Set once from directorySize before copying. It stays 0 when the source is a single file,
     * because directorySize only counts directory contents, and progress then reports 0.
     */
    private long totalBytes;
    private long copiedBytes = 0;
    private CopyProgressListener callback;
    private DatabaseHelper db;

    public FileCopier(Context context, String source, String dest) {
        db = new DatabaseHelper(context);
        db.open();
        // The context must implement CopyProgressListener, or this cast throws.
        callback = (CopyProgressListener) context;

        copy(source, dest);

    }

    private void copy(String source, String dest) {
        new AsyncTask() {

            // Set by any failed step. The walk still goes on with the remaining entries, but the
            // source is then kept and no destination is reported.
            private boolean copyFailed = false;

            private void copyRecursive(File src, File dest) {
                FileChannel scc = null, dcc = null;
                try {
                    if (src.isDirectory()) {
                        if (!dest.exists()) dest.mkdir();
                        String[] files = src.list();
                        for (int i = 0; i < files.length; i++) {
                            File src1 = new File(src, files[i]);
                            File dest1 = new File(dest, files[i]);
                            copyRecursive(src1, dest1);
                        }
                    } else {
                        scc = new FileInputStream(src).getChannel();
                        dcc = new FileOutputStream(dest).getChannel();
                        dcc.transferFrom(scc, 0, scc.size());
                        scc.close();
                        dcc.close();

                        copiedBytes += src.length();
                        publishProgress(new String[]{src.getAbsolutePath(), "" + copiedBytes});
                    }
                } catch (Exception ex) {
                    copyFailed = true;
                    ex.printStackTrace();
                } finally {
                    try { if (scc != null) scc.close(); } catch (Exception e) { }
                    try { if (dcc != null) dcc.close(); } catch (Exception e) { }
                }
            }

            private void moveAndDelete(File f) {
                // Renaming to the same path plus the current time in milliseconds frees the
                // original name before the slower recursive delete runs.
                File from = new File(f.getAbsolutePath() + System.currentTimeMillis());
                f.renameTo(from);
                deleteRecursive(from);
            }

            private void deleteRecursive(File f) {
                if (f.exists()) {
                    File[] files = f.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursive(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                f.delete();
            }

            private long availableSpace(File path) {
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // For example, 1,000 free blocks of 4,096 bytes give 4,096,000 bytes.
                return availableBlocks * blockSize;
            }

            private long directorySize(File path) {
                long size = 0;
                if (path.exists()) {

                    File[] files = path.listFiles();
                    if (files != null && files.length > 0)
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                size += directorySize(files[i]);
                            } else {
                                size += files[i].length();
                            }
                        }
                }
                return size;
            }

            protected String copyInBackground(String... params) {
                String src = params[0];
                String dest = params[1];
                String result = "";

                File srcFile = new File(src);
                File destFile = new File(dest);

                totalBytes = directorySize(srcFile);
                // The destination must contain a slash. Free space is read for the text before the
                // last one, for example "/sdcard/Evrorex" for "/sdcard/Evrorex/mag1".
                String path = dest.substring(0, dest.lastIndexOf("/"));
                long available = availableSpace(new File(path));

                // Free space must strictly exceed the source size. Otherwise nothing is copied,
                // and the empty result leads to onCopyFinished.
                if (available > totalBytes) {
                    copyRecursive(srcFile, destFile);
                    if (!copyFailed) {
                        moveAndDelete(srcFile);
                        result = dest;
                    }

                }

                return result;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return copyInBackground((String[]) params);
            }

            // Closes the database first. A non-empty result is the destination path and goes to
            // onFileCopied; an empty one, from too little space or a failed copy, goes to
            // onCopyFinished.
            protected void onCopyResult(String result) {
                super.onPostExecute(result);
                db.close();

                if (callback != null) {
                    if (!result.isEmpty()) {
                        callback.onFileCopied(result);
                    } else {
                        callback.onCopyFinished();
                    }
                }
            }


            protected void updateProgress(String... values) {
                String path = values[0];
                // For example, 50,000,000 copied of 200,000,000 bytes gives 25.
                int progress = totalBytes != 0 ? (int) ((Long.parseLong(values[1]) * 100) / totalBytes) : 0;

                // The segment after an "Evrorex" segment, matched ignoring case, is taken as a
                // magazine id, and its stored name replaces the path. A missing or "null" name
                // falls back to the full path.
                String segments[] = values[0].split("/");

                for (int i=0; i<segments.length; i++){
                    if (segments[i].equalsIgnoreCase("Evrorex")){
                        String mid = segments[i+1];
                        path = db.getMagazineName(mid);
                        break;
                    }
                }

                if (path == null || path.equals("null") || path.isEmpty()){
                    path = values[0];
                }

                if (callback != null) callback.onCopyProgress(path, progress);

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                onCopyResult((String) o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateProgress((String[]) values);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{source, dest});
    }

    public interface CopyProgressListener {
        void onCopyFinished();
        void onFileCopied(String filePath);
        void onCopyProgress(String title, int progress);
    }
}
