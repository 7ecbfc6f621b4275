/*
 * Drives the article reader end to end. Each test writes an article file in the JSON layout the
 * loader reads and adds its id to the downloaded-ids string. It then loads the articles under one
 * category name and builds ArticleDetailActivity from the intent that start fires on a plain host
 * activity. Clicks on views found by id are then checked against the shown title, stored likes,
 * feedback intents, the page indicator and the PDF written for sharing. The static launching flag
 * is cleared before each test, and again before every start call in the cover test.
 */
package app.insight.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.article.action.ActionHandlerHolder;
import app.feedback.util.AdConfig;
import app.feedback.util.InsightUtil;
import app.lp.insight.model.Article;
import app.lp.insight.ui.feedack.InsightFeedbackDialogActivity;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.App;

/** Articles ("insight"): loaded from downloaded files, read page by page, liked, rated, shared as PDF. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // App.onCreate sets the reader's handler on a thread of its own
        for (int i = 0; i < 50 && ActionHandlerHolder.getInstance().getHandler() == null; i++) {
            Thread.sleep(100);
        }
        // Static fields outlive a single test in the same JVM, so the flag is reset by hand.
        ArticleDetailActivity.launching = false;
    }

    /** An article as the content download unpacks it: files/insight/<id>/<language>. */
    private String cover = "";

    /**
     * Builds one JSON array holding a single object: the optional cover text, needpay 0, and
     * listdata with one page per title. Each page gets a styled title, one text line "Text i" and
     * a background colour.
     */
    private void download(int id, String... pageTitles) throws Exception {
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pageTitles.length; i++) {
            // The comma goes before every page after the first, so the listdata array stays valid
            // for any count, including a single page.
            pages.append(i == 0 ? "" : ",").append("{\"title\":{\"value\":\"").append(pageTitles[i])
                    .append("\",\"style\":{\"color\":\"#222222\",\"font-size\":24}},\"content\":[[{\"value\":\"Text ")
                    .append(i).append("\"}]],\"setting\":{\"background-color\":\"#FFEEDD\"}}");
        }
        File file = new File(InsightUtil.getInsightDir(context, id), "en");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("[{" + cover + "\"needpay\":0,\"listdata\":[" + pages + "]}]").getBytes("UTF-8"));
        }
        // Appends with a trailing '#' rather than replacing, so ids seeded before this call are
        // kept.
        AdConfig.getInstance().saveDownloadedIds(context, AdConfig.getInstance().getDownloadedIds(context) + id + "#");
    }

    private ArrayList<Article> loadArticles() {
        // The map's keys are article ids and its values are category names. The share test expects
        // the PDF to be named after this name, with the slash shown as a hyphen.
        LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
        names.put(7, "Sleep/rest");
        return InsightUtil.loadAllArticles(context, names, Locale.ENGLISH);
    }

    /**
     * Mirrors a real launch: start runs on a host activity, and the intent it started is read from
     * the shadow and used to build the reader. The main looper is then idled so queued work runs
     * before views are read.
     */
    private ArticleDetailActivity openReader() {
        Activity discover = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.start(discover, loadArticles(), 0, 0, "dis");
        Intent intent = shadowOf(discover).getNextStartedActivity();
        ArticleDetailActivity reader = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return reader;
    }

    private String shownTitle(Activity reader) {
        return ((TextView) reader.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void anArticleThatCannotBeReadIsDroppedFromTheDownloadedList() throws Exception {
        download(7, "Why sleep matters");
        // Overwrites the list so id 9, which has no file, comes before id 7. Loading must keep
        // only the readable article and rewrite the list to "7#".
        AdConfig.getInstance().saveDownloadedIds(context, "9#7#");

        assertEquals(1, loadArticles().size());
        assertEquals("7#", AdConfig.getInstance().getDownloadedIds(context));
    }

    @Test
    public void aTextWhoseMarginTopCarriesAUnitKeepsItsPages() throws Exception {
        // Written by hand, not through download, because download always emits a numeric font-size
        // and no margin-top. Here margin-top is the string "12px" and the second page has no style
        // at all, yet both pages must load.
        File file = new File(InsightUtil.getInsightDir(context, 7), "en");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("[{\"needpay\":0,\"listdata\":[{\"title\":{\"value\":\"Why sleep matters\","
                    + "\"style\":{\"margin-top\":\"12px\"}}},{\"title\":{\"value\":\"How much sleep\"}}]}]").getBytes("UTF-8"));
        }
        AdConfig.getInstance().saveDownloadedIds(context, "7#");

        assertEquals(2, loadArticles().get(0).getPages().size());
    }

    @Test
    public void tappingTheRightSideTurnsThePagesUpToTheFinishPage() throws Exception {
        download(7, "Why sleep matters", "How much sleep");
        ArticleDetailActivity reader = openReader();
        assertEquals("Why sleep matters", shownTitle(reader));

        // Each click on the right tap zone advances one page. With two pages, the second click
        // reaches the finish page, recognised by its iv_good rating button.
        reader.findViewById(R.id.v_right).performClick();
        assertEquals("How much sleep", shownTitle(reader));

        reader.findViewById(R.id.v_right).performClick();
        assertNotNull(reader.findViewById(R.id.iv_good));
    }

    @Test
    public void theHeartIconLikesAndUnlikesTheArticle() throws Exception {
        // Stores page_mode 2 before opening. With it, the test expects iv_right to toggle the
        // like; in the share test, with no stored mode, the same view shares instead.
        context.getSharedPreferences("insight_settings", Context.MODE_PRIVATE).edit().putInt("page_mode", 2).commit();
        download(7, "Why sleep matters");
        ArticleDetailActivity reader = openReader();

        reader.findViewById(R.id.iv_right).performClick();
        assertTrue(AdConfig.getInstance().isLiked(context, 7));
        reader.findViewById(R.id.iv_right).performClick();
        assertFalse(AdConfig.getInstance().isLiked(context, 7));
    }

    @Test
    public void helpfulThanksAndNotHelpfulOpensTheFeedbackFormThatMailsTheChosenReason() throws Exception {
        download(7, "Why sleep matters");
        ArticleDetailActivity reader = openReader();
        // One click moves past the only text page to the finish page, where the rating buttons
        // are.
        reader.findViewById(R.id.v_right).performClick();
        reader.findViewById(R.id.iv_good).performClick();
        assertEquals(context.getString(R.string.insight_thanks_for_feedback),
                ((TextView) reader.findViewById(R.id.tv_btn_tip)).getText().toString());

        reader.findViewById(R.id.iv_bad).performClick();
        Intent form = shadowOf(reader).getNextStartedActivity();
        assertEquals(InsightFeedbackDialogActivity.class.getName(), form.getComponent().getClassName());

        InsightFeedbackDialogActivity dialog = Robolectric.buildActivity(InsightFeedbackDialogActivity.class, form).setup().get();
        // ll_2 chooses the second reason. The mail subject must end with the article id and that
        // reason number, and the body must carry the reason's text.
        dialog.findViewById(R.id.ll_2).performClick();
        dialog.findViewById(R.id.rl_send).performClick();

        Intent mail = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("#feedback insight_7:2,"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.insight_article_feedback_2)));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void reopeningAnArticleFromTheSameListShowsItsCoverPageOnce() throws Exception {
        // The cover text ends in a comma because download places it directly before the needpay
        // key inside the object.
        cover = "\"cover\":{\"title\":{\"value\":\"Sleep\"},\"setting\":{\"background-color\":\"#FFEEDD\"}},";
        download(7, "Why sleep matters");
        ArrayList<Article> cards = loadArticles();
        Activity discover = Robolectric.buildActivity(Activity.class).setup().get();

        // The same cards list is passed to both opens, so anything the first open changed in it
        // would surface on the second. The shown title and the indicator count must be the same on
        // both passes.
        for (int open = 0; open < 2; open++) {
            ArticleDetailActivity.launching = false;
            ArticleDetailActivity.start(discover, cards, 0, 0, "dis");
            // delivered to the reader as Android does: written to a parcel and read back
            Parcel parcel = Parcel.obtain();
            shadowOf(discover).getNextStartedActivity().writeToParcel(parcel, 0);
            // Rewinds before reading back, otherwise createFromParcel would start at the end of
            // the written data.
            parcel.setDataPosition(0);
            ArticleDetailActivity reader = Robolectric.buildActivity(ArticleDetailActivity.class,
                    Intent.CREATOR.createFromParcel(parcel)).setup().get();
            ShadowLooper.idleMainLooper();

            assertEquals("Sleep", shownTitle(reader));
            assertEquals(3, ((ViewGroup) reader.findViewById(R.id.ll_indicatior)).getChildCount());
        }
    }

    @Test
    public void thePageIndicatorBarsKeepTheirThreeDpHeight() throws Exception {
        download(7, "Why sleep matters");
        ArticleDetailActivity reader = openReader();
        View bar = ((ViewGroup) reader.findViewById(R.id.ll_indicatior)).getChildAt(0);
        // View heights are in pixels, so the expected value is 3 dp times the display density,
        // rounded. At density 1.0 that is 3 px.
        assertEquals(Math.round(3 * context.getResources().getDisplayMetrics().density), bar.getHeight());
    }

    @Test
    public void closingTheReaderWithNoExitAdLoadedJustCloses() throws Exception {
        download(7, "Why sleep matters");
        ArticleDetailActivity reader = openReader();

        // No exit ad is loaded in the test, so this click has to finish the reader directly.
        reader.findViewById(R.id.iv_close).performClick();

        assertTrue(reader.isFinishing());
    }

    /**
     * Runs with Robolectric's native graphics so drawing calls are carried out rather than
     * stubbed, which the PDF page content relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesTheArticleAsAPdfAndSendsIt() throws Exception {
        download(7, "Why sleep matters", "How much sleep");
        ArticleDetailActivity reader = openReader();

        // With no stored page_mode, iv_right shares. The loop below polls for up to ten seconds,
        // idling the main looper on each turn so that completed work can post the share intent.
        reader.findViewById(R.id.iv_right).performClick();

        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            share = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The expected name is the category name given in loadArticles, with '/' written as '-'.
        File pdf = new File(context.getExternalFilesDir("PDF"), "Sleep-rest.pdf");
        Thread.sleep(500);
        com.lowagie.text.pdf.PdfReader written = new com.lowagie.text.pdf.PdfReader(pdf.getAbsolutePath());
        // The two text pages downloaded above must give two PDF pages.
        assertEquals(2, written.getNumberOfPages());
        written.close();
    }
}
