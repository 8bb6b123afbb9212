/*
 * Checks that DownloadPathUtils.resolvePath joins a base and an edition id with one slash whether
 * or not the base ends in one, and that resolveSeiPath appends the edition id and a key, joined by
 * an underscore, to the sample folder.
 */
package download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The issue and sample addresses as the magazine page builds them. */
public class DownloadPathUtilsTest {

    @Test
    public void issueAndSamplePaths() {
        assertEquals("https://files.publisher.example/pdf/100101",
                DownloadPathUtils.resolvePath("https://files.publisher.example/pdf/", "100101"));
        String url = DownloadPathUtils.resolvePath("https://files.publisher.example/pdf", "100101")
                + "/" + DownloadPathUtils.resolveSeiPath("samples/1001", "100101", "k9");
        assertEquals("https://files.publisher.example/pdf/100101/samples/1001/100101_k9", url);
    }
}
