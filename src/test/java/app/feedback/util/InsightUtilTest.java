/*
 * Checks that processing a downloaded article zip, for an id already in the downloaded-ids string,
 * leaves that string unchanged and yields one loadable article. The test writes a zip with one
 * "en" entry into the article's directory, seeds the id string, runs the processing step, and then
 * reads back both the stored ids and the loaded articles.
 */
package app.feedback.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The list of downloaded articles, as a finished download (ProcessZipThread) updates it. */
@RunWith(RobolectricTestRunner.class)
public class InsightUtilTest {

    @Test
    public void anArticleDownloadedAgainIsStillListedOnce() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File zipFile = new File(InsightUtil.getInsightDir(context, 5), "5.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("en"));
            zip.write("[{\"listdata\":[{\"title\":{\"value\":\"Folic acid\"}}]}]".getBytes("UTF-8"));
        }
        // Seeds id 5 as already downloaded. The stored form is each id followed by '#', and the
        // assertion below compares that string verbatim, so any repeated "5#" would fail it.
        AdConfig.getInstance().saveDownloadedIds(context, "5#6#");

        InsightUtil.processDownloadedZip(context, zipFile, 5);

        assertEquals("5#6#", AdConfig.getInstance().getDownloadedIds(context));
        // A null category map is accepted here, and the single page title is enough for the
        // article to be counted.
        assertEquals(1, InsightUtil.loadAllArticles(context, null, Locale.ENGLISH).size());
    }
}
