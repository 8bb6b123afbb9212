/*
 * Checks that FileCopier moves the .Evrorex download folder from internal file storage to external
 * file storage. The file must arrive with its bytes unchanged, and nothing named .Evrorex may be
 * left behind. Host serves as both the context and the progress listener, and its fields record
 * which ending callback came.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testing.MainLooper.await;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Moving the downloads to another storage root, as the settings' storage tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class FileCopierTest {

    /** Stands where the settings screen would: the copy reports to its context. */
    static class Host extends ContextWrapper implements FileCopier.CopyProgressListener {
        String copiedTo;
        boolean finishedWithoutMove;

        Host(Application app) {
            super(app);
        }

        /**
         * Either ending callback stops the wait, but only onFileCopied with the target path passes
         * the test.
         */
        @Override public void onCopyFinished() { finishedWithoutMove = true; }
        @Override public void onFileCopied(String filePath) { copiedTo = filePath; }
        @Override public void onCopyProgress(String title, int progress) { }
    }

    @Test
    public void movingStorageMovesTheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File from = new File(app.getFilesDir(), ".Evrorex");
        File issue = new File(from, "m1/e1.pdf");
        issue.getParentFile().mkdirs();
        Files.write(issue.toPath(), "%PDF-1.4 issue".getBytes(StandardCharsets.US_ASCII));
        File toRoot = app.getExternalFilesDir(null);
        toRoot.mkdirs();
        File to = new File(toRoot, ".Evrorex");
        // Registers 1000 total, free and available blocks for the target root, so StatFs reports
        // free space there during the copy.
        ShadowStatFs.registerStats(toRoot, 1000, 1000, 1000);

        Host host = new Host(app);
        // The constructor alone starts the copy; no further call is made.
        new FileCopier(host, from.getAbsolutePath(), to.getAbsolutePath());
        await(() -> host.copiedTo != null || host.finishedWithoutMove);

        assertEquals(to.getAbsolutePath(), host.copiedTo);
        assertEquals("%PDF-1.4 issue", new String(Files.readAllBytes(new File(to, "m1/e1.pdf").toPath()),
                StandardCharsets.US_ASCII));
        // startsWith rather than equals also catches leftover names that carry a suffix.
        for (String left : app.getFilesDir().list()) {
            assertFalse(left, left.startsWith(".Evrorex"));
        }
    }
}
