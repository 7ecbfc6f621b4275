/*
 * Tests the tips feed by loading a JSON reply shaped like the server's into the TipsManager
 * singleton, then checking what is stored in post.db, listed in TipListActivity, liked, opened in
 * a detail screen, refreshed, and dropped on a language change. setUp deletes all data, so each
 * test starts with no tips, and most tests begin with serverAnswers, which sets language en before
 * the posts arrive. Two TipsManager classes are used, this package's and app.tips.TipsManager, and
 * both are reached through getInstance. openList and unpackDownloadedTemplate are shared steps:
 * the first opens a laid-out list screen, and the second writes and unpacks a template zip.
 */
package com.pelronix.tips.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelronix.tips.dao.PostModel;
import com.pelronix.tips.dao.PostModelDaoHelper;
import com.pelronix.tips.tip.detail.DetailLocalChecker;
import com.pelronix.tips.tip.detail.TipDetailActivity;
import com.pelronix.tips.tip.detail.TipDetailAssetsLocalActivity;
import com.pelronix.tips.tip.detail.TipDetailLocalActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.tips.ViewIds;
import lanbevo.getpregnant.getbaby.flo.base.App;

/** The tips feed: stored in post.db, listed, liked, read, refreshed (App.onCreate opens the database). */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The singleton keeps its state between tests, so deleteAllData runs first to give each
        // test an empty store.
        TipsManager.getInstance().deleteAllData(context);
    }

    /** What the tips server answers (TipsApi.loadTips hands it on after saving the request's language). */
    private void serverAnswers(String... titles) throws Exception {
        // Builds one JSON object per title, with ids counting up from 100 and md5sign m0, m1 and
        // so on; titles A and B give {"id":100,...},{"id":101,...}, with a comma before every
        // entry except the first.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i).append(",\"md5sign\":\"m").append(i)
                    .append("\",\"title\":{\"rendered\":\"").append(titles[i])
                    .append("\"},\"excerpt\":{\"rendered\":\"about ").append(titles[i])
                    .append("\"},\"content\":\"<p>text</p>\"}");
        }
        // The language is set before the reply is parsed, and the reply is a code 200 answer whose
        // apisetting has onceview 1.
        TipsManager.getInstance().setLanguage(context, "en");
        TipsManager.getInstance().setPostListFromJson(context,
                new JSONObject("{\"code\":200,\"apisetting\":{\"onceview\":1},\"postlist\":[" + list + "]}"));
    }

    @Test
    public void tipsAreFetchedFromTheFeedServer() throws Exception {
        // A single post file is written under servers/tips/posts/en before LocalServers.start
        // serves that folder.
        File folder = new File(context.getFilesDir(), "servers"), post = new File(folder, "tips/posts/en/7.json");
        post.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(post)) {
            out.write("{\"id\":7,\"title\":{\"rendered\":\"Drink water\"},\"excerpt\":{\"rendered\":\"\"}}".getBytes("UTF-8"));
        }
        servers.LocalServers.start(folder); // the feed server's stand-in, on the host the pom's hosts file names

        TipsApi.loadTips(context);

        // The title read from that file, Drink water, must become the first post in the list.
        assertEquals("Drink water", TipsManager.getInstance().getPostList().get(0).title);
    }

    @Test
    public void storedTipsAreLoadedAgainFromTheDatabase() throws Exception {
        serverAnswers("Drink water", "Sleep well");
        // Only the in-memory list is cleared and the database rows stay, so loadPosts has to read
        // the tips back from post.db.
        TipsManager.getInstance().getPostList().clear();

        app.tips.TipsManager.getInstance().loadPosts(context);

        List<Post> posts = TipsManager.getInstance().getPostList();
        assertEquals(2, posts.size());
        assertEquals("Drink water", posts.get(0).title);
        // The second title was given id 100 + 1 = 101 by serverAnswers.
        assertEquals(101, posts.get(1).id);
    }

    @Test
    public void eachStartShowsOneMoreTipNewestFirstAndTheAdPlaceStaysHidden() throws Exception {
        serverAnswers("Drink water", "Sleep well", "Walk daily");
        // Each of the two rounds opens tips once and then asks twice for the next tips; the
        // assertions expect a last show count of 2 after two rounds, so the count grows by one per
        // start, not per call.
        for (int start = 0; start < 2; start++) {
            app.tips.TipsManager.getInstance().openTips(context);
            assertTrue(app.tips.TipsManager.getInstance().shouldShowTips());
            TipsManager.getInstance().loadNextTips(context);
            TipsManager.getInstance().loadNextTips(context);
        }
        // With two of the three tips shown, the current post is Sleep well, the later of the two,
        // because the list is newest first.
        assertEquals("Sleep well", app.tips.TipsManager.getInstance().getCurrentPost().title);
        RecyclerView list = openList();

        assertEquals(2, TipsManager.getInstance().getLastShowCount());
        // Two shown tips plus the ad place make 3 adapter items; the ad place is row 1 and must be
        // GONE, with the two tips on either side of it.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Sleep well", ((TextView) list.getChildAt(0).findViewById(ViewIds.title)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        assertEquals("Drink water", ((TextView) list.getChildAt(2).findViewById(ViewIds.title)).getText().toString());
    }

    @Test
    public void likingATipInTheListIsStored() throws Exception {
        serverAnswers("Drink water");
        TipsManager.getInstance().loadNextTips(context);
        RecyclerView list = openList();

        list.getChildAt(0).findViewById(ViewIds.prise_lbt).performClick();

        List<PostModel> rows = null;
        // The stored row may change only after the click returns, so the test rereads the rows
        // every 100 ms, at most 50 times (about 5 s), until the first row's liked is 1.
        for (int i = 0; i < 50 && (rows == null || rows.get(0).liked != 1); i++) {
            Thread.sleep(100);
            rows = PostModelDaoHelper.getAllPosts();
        }
        assertEquals(1, rows.get(0).liked);
    }

    @Test
    public void tappingATipOpensTheBundledTemplateOrTheDownloadedOne() throws Exception {
        serverAnswers("Drink water");
        TipsManager.getInstance().loadNextTips(context);
        RecyclerView list = openList();
        Activity listScreen = (Activity) list.getContext();

        // With no unpacked template, the tap opens the assets-based detail screen; after
        // unpacking, the same tap opens the local one.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(TipDetailAssetsLocalActivity.class.getName(), next.getComponent().getClassName());

        unpackDownloadedTemplate();
        list.getChildAt(0).performClick();
        next = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(TipDetailLocalActivity.class.getName(), next.getComponent().getClassName());

        TipDetailLocalActivity detail = Robolectric.buildActivity(TipDetailLocalActivity.class, next).setup().get();
        String url = shadowOf((WebView) detail.findViewById(ViewIds.web)).getLastLoadedUrl();
        // The loaded URL must be the detail page path from DetailLocalChecker followed by a query
        // string.
        assertTrue(url, url.startsWith(DetailLocalChecker.getDetailUrl(context) + "?"));

        // leaving after the ad time: the interstitial has no fill, so the page just closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backFromTheNextTipSharesTheTipShownAgain() throws Exception {
        ArrayList<Post> posts = new ArrayList<>();
        for (String title : new String[] {"Drink water", "Sleep well"}) {
            // Ids are 100 and 101, taken from the list size before each add, and each link carries
            // the same id as its post.
            posts.add(new Post(new JSONObject("{\"id\":" + (100 + posts.size()) + ",\"title\":{\"rendered\":\"" + title
                    + "\"},\"excerpt\":{\"rendered\":\"\"},\"link\":\"https://cms.contentsite.example/app/postdetail.php?id="
                    + (100 + posts.size()) + "\"}")));
        }
        Intent open = new Intent(context, TipDetailActivity.class).putParcelableArrayListExtra("extra_post_list", posts);
        TipDetailActivity detail = Robolectric.buildActivity(TipDetailActivity.class, open).setup().get();
        WebView web = detail.findViewById(ViewIds.web);
        ShadowWebView page = shadowOf(web);
        // pushEntryToHistory records the page in the shadow WebView's history, so that back has a
        // page to return to later.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());

        // The pre layout moves to the other tip; back then returns, and the share that follows
        // must name the tip shown again, Drink water.
        detail.findViewById(ViewIds.post_detail_navigate_pre_layout).performClick();
        page.pushEntryToHistory(page.getLastLoadedUrl());
        detail.onBackPressed();
        shadowOf(detail).clickMenuItem(ViewIds.action_share);

        // The started intent carries the share intent in EXTRA_INTENT, and that inner intent holds
        // the subject.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Drink water", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aTipsLinksReachTheDetailPageUnchanged() throws Exception {
        TipsManager.getInstance().setLanguage(context, "en");
        // The content holds a link with percent escapes, and the test checks that the post's
        // rawJson reaches showtipsdetail unchanged once the URL is decoded.
        TipsManager.getInstance().setPostListFromJson(context, new JSONObject("{\"code\":200,\"postlist\":[{\"id\":100,"
                + "\"title\":{\"rendered\":\"Tired?\"},\"excerpt\":{\"rendered\":\"\"},\"content\":{\"rendered\":"
                + "\"<a href=\\\"https://cms.contentsite.example/why-you%e2%80%99re-tired/\\\">Why</a>\"}}]}"));
        TipsManager.getInstance().loadNextTips(context);
        unpackDownloadedTemplate();
        TipDetailLocalActivity detail = Robolectric.buildActivity(TipDetailLocalActivity.class).setup().get();
        WebView web = detail.findViewById(ViewIds.web);

        // Calling onPageFinished is what makes the page load the javascript: URL that carries the
        // post.
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // the WebView decodes a javascript: URL's escapes before it runs the script
        assertEquals("javascript:showtipsdetail(" + TipsManager.getInstance().getPostList().get(0).rawJson + ")",
                Uri.decode(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void refreshDropsStoredTips() throws Exception {
        serverAnswers("Drink water", "Sleep well");
        TipsManager.getInstance().loadNextTips(context);

        // refreshTips must empty the database, reset the shown count to 0 and clear the current
        // post.
        app.tips.TipsManager.getInstance().refreshTips(context);

        assertEquals(0, PostModelDaoHelper.getAllPosts().size());
        assertEquals(0, TipsManager.getInstance().getLastShowCount());
        assertEquals(null, app.tips.TipsManager.getInstance().getCurrentPost());
    }

    @Test
    public void anotherLanguageDropsTheTipsNotShownYet() throws Exception {
        serverAnswers("Drink water", "Sleep well", "Walk daily");
        // One tip is shown and then the language changes to fr; loadData must keep only that shown
        // tip, Drink water, both in memory and in the database, and drop the two that were not
        // shown.
        TipsManager.getInstance().loadNextTips(context);
        TipsManager.getInstance().setLanguage(context, "fr");

        TipsManager.getInstance().loadData(context);

        assertEquals(1, TipsManager.getInstance().getPostList().size());
        assertEquals(1, PostModelDaoHelper.getAllPosts().size());
        assertEquals("Drink water", PostModelDaoHelper.getAllPosts().get(0).title);
    }

    private RecyclerView openList() {
        // A plain Activity calls openTipList, and the intent it starts is then used to build the
        // real list screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        app.tips.TipsManager.getInstance().openTipList(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        TipListActivity screen = Robolectric.buildActivity(TipListActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.list);
        // A RecyclerView creates its rows only after it has been measured and laid out; the 1080
        // by 5000 pixel box gives the few rows these tests use room to exist, so getChildAt can
        // reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Idling the main looper runs posted work, such as adapter updates, before the rows are
        // read.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private void unpackDownloadedTemplate() throws Exception {
        // The stream is opened on getZipDir itself, so that path names the zip file, which holds
        // the single entry postdetail.html.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(DetailLocalChecker.getZipDir(context)))) {
            zip.putNextEntry(new ZipEntry("postdetail.html"));
            zip.write("<html><body>tip</body></html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        // unpackDetail extracts into getDetailDir, and the exists check confirms the page is there
        // before a test relies on the local template.
        DetailLocalChecker.unpackDetail(context);
        assertTrue(new File(DetailLocalChecker.getDetailDir(context), "postdetail.html").exists());
    }
}
