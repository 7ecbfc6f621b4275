/*
 * Shows a list of articles in a pager, one article per pager item. It advances pages on a 10 ms
 * timer, keeps locked articles behind ads, and can draw every page of the current article off
 * screen into a shared PDF. onCreate reads the intent and builds the pager and its listeners, then
 * starts the timer 500 ms later. AutoScrollTask counts ticks into pageProgress and asks
 * DetailPagerAdapter to move on, switching articles when the adapter returns false. Swipes go
 * through onPageSelected, which logs analytics, moves article and articleIndex, restyles the
 * status bar, and either tries a switch ad or restarts the timer. The timerEnabled and timerPaused
 * flags are shared between the UI thread and the timer thread, and they silence ticks without
 * cancelling the Timer; PDF export reports back to the UI through MyHandler.
 */
package com.zaldadex.insight.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import b3.PageTransformer;
import c3.Analytics;
import c3.BitmapUtil;
import c3.FileProviderUtil;
import c3.ScreenUtil;
import c3.SettingsManager;
import x2.AnimRes;
import x2.IdRes;
import x2.IntegerRes;
import x2.LayoutRes;
import x2.StringRes;
import y2.AdController;
import y2.AdRegistry;
import z2.BaseActivity;

import com.zaldadex.insight.model.Article;
import com.zaldadex.insight.model.Page;
import com.zaldadex.insight.ui.detail.DetailPagerAdapter.PageHolder;
import com.zaldadex.insight.ui.view.MyViewPager;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Articles shown by the pager, one per item, received through the intent; the index is shared
     * with pageProgress and with the adapter's holders map.
     */
    private ArrayList<Article> articles;
    /**
     * Starting page within the starting article, taken from the intent and passed to the adapter;
     * only readIntent writes it, and the delayed status bar setup reads it once.
     */
    private int pageIndex;
    /**
     * Pager position of the article in focus, kept in step with article; only onPageSelected
     * changes it, and only after the departing article has been reported.
     */
    private int articleIndex;
    private Article article;
    private DetailPagerAdapter pageAdapter;
    private MyViewPager viewPager;
    /**
     * Counts swipes away from an article that had not reached its finish page; at two or more the
     * next swipe tries a switch ad, and only a shown switch ad resets it to 0.
     */
    private int lockedSkips;

    /**
     * Static so they outlive a single instance: launch records the start time and sets sLaunching
     * to block further launches, and onDestroy clears it and adds the elapsed whole seconds to
     * sTotalViewTime.
     */
    public static long sLaunchTime;
    public static boolean sLaunching;
    public static long sTotalViewTime;
    /**
     * Keyed by article id with value 0 each time an article comes into focus; a repeat visit just
     * overwrites the same key.
     */
    public static HashMap<Integer, Integer> sShownArticles = new HashMap<>();

    public String pageFrom = "";

    /**
     * Timer ticks counted for the current page of each article, indexed by pager item; it is
     * allocated in setupViewPager, so startTimer and AutoScrollTask must not run before that.
     */
    public float pageProgress[];

    /**
     * Holds the same value as MSG_DONE, so a success message posted by the export thread is
     * handled in MyHandler's MSG_DONE case.
     */
    private final int MSG_SUCCESS = 1;

    private final int MSG_ERROR = 2;

    /**
     * Replaced on every startTimer call after the previous Timer is cancelled, so ticks from an
     * earlier Timer stop.
     */
    private Timer autoTimer;

    private AdController adController;

    private ProgressDialog progressDialog;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and export results from the worker thread are handled on the UI thread.
     */
    private MyHandler messageHandler = new MyHandler();

    private final int MSG_DONE = 1;

    /**
     * Gate checked on every tick. Scrolling, onPause, onExit and the start of an export clear it;
     * reaching idle, the error message, onResume and checkAdUnlock set it again.
     */
    public boolean timerEnabled = false;
    private boolean timerPaused;
    private boolean userDragged = false;
    public boolean skipResume = false;
    /**
     * Unlock state last recorded for the current article; checkAdUnlock compares the controller's
     * current answer with it to detect a change.
     */
    private boolean unlocked = false;
    private View shadeView;

    /**
     * Set when the exit ad is shown and saved across recreation; the next onResume then releases
     * the ad and finishes instead of resuming.
     */
    private boolean adWasShowing = false;

    /**
     * Set when a switch ad is shown, so that onResume restarts the timer once on return.
     */
    private boolean resumeFromAd = false;
    /**
     * Allows only one ad reload from the timer at a time; it is cleared when a reload is posted
     * and set again by any AdCallback result.
     */
    private boolean adCallbackReady = true;


    /**
     * Draws each page of the current article off screen into a bitmap and writes one bitmap per
     * page into a PDF in the share directory. The work runs on a new thread while the progress
     * dialog shows, and the outcome is posted to messageHandler as MSG_SUCCESS with the file path
     * or as MSG_ERROR.
     */
    private void startScreenshot() {
        Analytics.logEvent(this, screenName, "screenShot-start-" + article.getId());
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(StringRes.generating_pdf));
        progressDialog.show();
        Thread t = new Thread() {

            @Override
            public void run() {
                FileOutputStream fos2 = null;
                Document document = null;
                File pdfFile = null;
                PdfWriter writer = null;
                String sharePath = null;
                try {
                    // The screen size in pixels sets the exact measure specs below, so each page
                    // is drawn at the size it has on this device.
                    int screenWidth = ScreenUtil.getScreenWidth(ArticleDetailActivity.this);
                    int screenHeight = ScreenUtil.getScreenHeight(ArticleDetailActivity.this);
                    float density = getResources().getDisplayMetrics().density;
                    // An integer resource divided by 360, passed unchanged to createPageView
                    // together with density and ratio.
                    float fontBase = (float) getResources().getInteger(IntegerRes.density) / 360F;
                    int statusBarHeight = 0;
                    if (Build.VERSION.SDK_INT >= 21)
                        statusBarHeight = ScreenUtil.getStatusBarHeight(ArticleDetailActivity.this);
                    // Screen height in dp: values below 750 shrink ratio in proportion, so 600 dp
                    // gives 600 / 750 = 0.8, while taller screens keep 1.0.
                    float fontRatio = ScreenUtil.pxToDp(ArticleDetailActivity.this,ScreenUtil.getScreenHeight(ArticleDetailActivity.this));
                    float ratio = 1.0F;
                    if (fontRatio < 750.0F)
                        ratio = fontRatio / 750.0F;
                    int pageSize = article.getPages().size();
                    ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    boolean fastDraw = false;
                    // First pass draws every page at twice the screen size. Any Exception or
                    // Error, including an OutOfMemoryError from the large bitmaps, drops the
                    // bitmaps already made and retries every page at half size.
                    try {
                        for (int i = 0; i < pageSize; i++) {
                            // Each page gets a fresh view that is never attached to a window, so
                            // it is measured with EXACTLY specs and laid out at its measured size
                            // by hand before draw can paint anything.
                            View layout = DetailPagerAdapter.createPageView(ArticleDetailActivity.this,article, i, density, fontBase, ratio,
                                    statusBarHeight,null,null, true,pageFrom);
                            layout.layout(0, 0, screenWidth, screenHeight);


                            int specModeWidth = View.MeasureSpec.EXACTLY;
                            int specModeHeight = View.MeasureSpec.EXACTLY;


                            int measuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, specModeWidth);
                            int measuredHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, specModeHeight);


                            layout.measure(measuredWidth, measuredHeight);


                            layout.layout(0, 0, layout.getMeasuredWidth(),
                                    layout.getMeasuredHeight());

                            // The bitmap is twice the view size and the canvas is scaled by 2: a
                            // 1080 by 1920 screen gives 2160 by 3840, about 33 MB per page at 4
                            // bytes per pixel.
                            Bitmap bmp = Bitmap.createBitmap(
                                    layout.getWidth() * 2, layout.getHeight() * 2,
                                    Bitmap.Config.ARGB_8888);

                            Canvas c = new Canvas(bmp);
                            c.setBitmap(bmp);

                            c.scale(2F,2F);
                            layout.draw(c);

                            bitmapList.add(bmp);
                        }
                    } catch (Exception | Error e) {
                        // Marks the half-size retry, which also lowers the compress quality
                        // argument from 100 to 50 and passes 4 instead of 9 to e1 for each page
                        // image.
                        fastDraw = true;
                        bitmapList.clear();
                        for (int i = 0; i < pageSize; i++) {
                            View layout = DetailPagerAdapter.createPageView(ArticleDetailActivity.this,article, i, density, fontBase, ratio,
                                    statusBarHeight,null,null, true,pageFrom);
                            layout.layout(0, 0, screenWidth, screenHeight);


                            int specModeWidth = View.MeasureSpec.EXACTLY;
                            int specModeHeight = View.MeasureSpec.EXACTLY;


                            int measuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, specModeWidth);
                            int measuredHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, specModeHeight);


                            layout.measure(measuredWidth, measuredHeight);


                            layout.layout(0, 0, layout.getMeasuredWidth(),
                                    layout.getMeasuredHeight());

                            // In the half-size pass a 1080 by 1920 view gives 540 by 960, one
                            // sixteenth of the pixels of the first pass.
                            Bitmap bmp = Bitmap.createBitmap(
                                    layout.getWidth() / 2, layout.getHeight() / 2,
                                    Bitmap.Config.ARGB_8888);

                            Canvas c = new Canvas(bmp);
                            c.setBitmap(bmp);

                            c.scale(0.5F,0.5F);
                            layout.draw(c);


                            bitmapList.add(bmp);
                        }
                    }
                    int bitmapSize = bitmapList.size();

                    // A failing second pass goes to the outer catch, so an empty list here only
                    // happens when the article has no pages; the return still runs the finally
                    // block, where every handle is still null.
                    if(bitmapSize == 0)
                    {
                        Analytics.logError(ArticleDetailActivity.this,article.getId()+" bitmapSize == 0");
                        Analytics.logEvent(ArticleDetailActivity.this, screenName, "screenShot-error1-" + article.getId());
                        messageHandler.sendEmptyMessage(MSG_ERROR);
                        return;
                    }


                    // Zero margins, so images placed at x, y coordinates sit directly against the
                    // page edges.
                    document = new Document(PageSize.A4, 0, 0, 0, 0);


                    String url = FileProviderUtil.getShareDir(ArticleDetailActivity.this);
                    // The file is named after the article, and an existing file with that name is
                    // deleted first, so a repeated export replaces it.
                    pdfFile = new File(url, article.getName()+".pdf");

                    if (pdfFile.exists())
                        pdfFile.delete();
                    fos2 = new FileOutputStream(pdfFile);
                    writer = PdfWriter.getInstance(
                            document, fos2);
                    // document.c() runs once, after the writer is attached and before any content;
                    // the loop then calls d() and e(i + 1) before adding each bitmap's page.
                    document.c();
                    for (int i = 0; i < bitmapSize; i++) {
                        Bitmap bitmap = bitmapList.get(i);
                        document.d();
                        document.e(i + 1);
                        byte data[] = new byte[3];
                        data[0] = -1;
                        data[1] = -1;
                        data[2] = -1;
                        // 1x1 white RGB image stretched over the page as background
                        Image bgImage = Image.getInstance(1, 1, 3, 8, data);
                        // Y0 receives the same 595 by 842 values that the loop below uses as its
                        // page bounds.
                        bgImage.Y0(595F, 842F);
                        document.add(bgImage);
                        float w = (float) bitmap.getWidth();
                        float h = (float) bitmap.getHeight();
                        final float pageW = 595;
                        final float pageH = 842;
                        // A bitmap smaller than the box in both directions is added unscaled,
                        // centred horizontally at y 0; for example, 500 by 800 gives x = 297.5 -
                        // 250 = 47.5.
                        if (w < pageW && h < pageH) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, fastDraw?50:100, stream);
                            Image image1 = Image
                                    .getInstance(stream.toByteArray());
                            image1.e1(fastDraw?4:9);
                            float x = pageW / 2 - w / 2;
                            float y = 0F;
                            image1.b1(x, y);
                            document.add(image1);
                            try {
                                stream.close();
                            } catch (Exception e) {

                            }
                        } else {
                            // Otherwise the larger overflow ratio becomes a uniform scale that
                            // fits the box: 2160 by 3840 gives 3.63 and 4.56, so the image becomes
                            // about 474 by 842, placed at x of about 60.7.
                            float ratioW = w / pageW;
                            float ratioH = h / pageH;
                            float scale;
                            float desX = pageW;
                            float desY = pageH;
                            if (ratioW >= ratioH) {
                                scale = ratioW;
                                desY = h / scale;
                            } else {
                                scale = ratioH;
                                desX = w / scale;
                            }

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The scaled bitmap replaces the original; a null result skips this
                            // page's image and leaves only the background already added.
                            bitmap = BitmapUtil.scaleBitmap(ArticleDetailActivity.this,
                                    bitmap, (int) desX,
                                    (int) desY);
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, fastDraw?50:100, stream);

                                Image image1 = Image
                                        .getInstance(stream.toByteArray());
                                image1.e1(fastDraw?4:9);
                                float x = pageW / 2 - desX / 2;
                                float y = 0F;
                                image1.b1(x, y);
                                document.add(image1);
                            }
                            try {
                                stream.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Set only after every page has been added, so any failure before this point
                    // leaves it null and no success message is sent.
                    sharePath = pdfFile.getAbsolutePath();
                } catch (Exception | Error e) {
                    // Any failure while building the PDF deletes the partial file, logs the error
                    // and posts MSG_ERROR; the finally block still closes whatever was opened.
                    e.printStackTrace();
                    try {
                        if(pdfFile != null && pdfFile.exists())
                           pdfFile.delete();
                    }
                    catch (Exception e2)
                    {

                    }
                    Analytics.logError(ArticleDetailActivity.this,article.getId()+" "+e.getMessage());
                    Analytics.logEvent(ArticleDetailActivity.this, screenName, "screenShot-error2-" + article.getId());
                    messageHandler.sendEmptyMessage(MSG_ERROR);
                } finally {
                    // Closes the document first, then the writer, then the file stream, each only
                    // if it was created, because a failure can stop before any of them exists.
                    if (document != null)
                        document.close();
                    if (writer != null)
                        writer.close();
                    if (fos2 != null) {
                        try {
                            fos2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The success message carries the absolute PDF path as obj, and MyHandler checks
                // that obj is a String before sharing.
                if (sharePath != null) {
                    Message msg = Message.obtain(messageHandler, MSG_SUCCESS, sharePath);
                    msg.sendToTarget();
                }
            }
        };
        t.start();
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DONE:
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Share
                    if(msg.obj instanceof String) {
                        Analytics.logEvent(ArticleDetailActivity.this, screenName, "screenShot-finish-" + article.getId());
                        try {
                            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("application/octet-stream");
                            // URIs built from the PDF path by FileProviderUtil go out as
                            // EXTRA_STREAM; on API 24 and up the intent also grants read
                            // permission on them.
                            ArrayList<Uri> imageUris = FileProviderUtil.getShareUris(ArticleDetailActivity.this, (String)msg.obj);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    imageUris);
                            if (Build.VERSION.SDK_INT >= 24)
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the share activity cannot be started, the error path runs
                            // instead.
                            messageHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                    else
                    {
                        Analytics.logError(ArticleDetailActivity.this,article.getId()+" parameter error");
                        Analytics.logEvent(ArticleDetailActivity.this, screenName, "screenShot-error4-" + article.getId());
                        messageHandler.sendEmptyMessage(MSG_ERROR);
                    }
                    break;
                case MSG_ERROR:
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), getString(StringRes.open_error), Toast.LENGTH_SHORT).show();
                    // Turns back on the auto-advance that onShareClick switched off before the
                    // export started.
                    timerEnabled = true;
                    break;

            }
        }
    }

    /**
     * A pause separate from timerEnabled, so a pause set from outside survives the scroll listener
     * resetting timerEnabled.
     */
    public void setTimerPaused(boolean b)
    {
        timerPaused = b;
    }

    /**
     * Asks the registered controller for the current article's unlock ad; without a controller it
     * does nothing.
     */
    public void showAd()
    {
        if (AdRegistry.getInstance().getAdController() != null)
            AdRegistry.getInstance().getAdController().showUnlockAd(this,article,pageFrom);
    }
    /**
     * Must run before setupViewPager, which relies on articles, articleIndex, pageIndex, pageFrom
     * and adController being set here.
     */
    public void readIntent() {
        Intent intent = getIntent();
        articles = (ArrayList<Article>) intent.getSerializableExtra("articles");
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            // Puts an enabled cover page in front of each article's pages unless the list already
            // contains it, so the insertion done in launch is not repeated.
            if(article.getCoverPage() != null && article.isCoverEnabled() && !article.getPages().contains(article.getCoverPage()))
                article.getPages().add(0,article.getCoverPage());
        }
        articleIndex = intent.getIntExtra("article_index", 0);
        article = articles.get(articleIndex);
        sShownArticles.put(article.getId(), 0);
        pageIndex = intent.getIntExtra("page_index", 0);
        pageFrom = intent.getStringExtra("page_from");
        // A missing page_from becomes an empty string, so later analytics strings and controller
        // calls get "" rather than null.
        if (pageFrom == null)
            pageFrom = "";
        adController = AdRegistry.getInstance().getAdController();
        if (adController != null)
            unlocked = adController.isUnlocked(this, article,pageFrom);
        timerEnabled = true;
    }

    /**
     * Binds the adapter, installs the scroll and selection listeners, and schedules the first
     * status bar update and timer start 500 ms later.
     */
    public void setupViewPager() {
        setTitle("");
        viewPager = findViewById(IdRes.vp_main);
        shadeView = findViewById(IdRes.v_progress_shade);
        shadeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Swallows touches while the pager is scrolling
            }
        });
        shadeView.setVisibility(View.GONE);
        // One progress slot per article, each starting at 0, so each article's tick count is kept
        // separately.
        pageProgress = new float[articles.size()];
        for (int i = 0; i < articles.size(); i++) {
            pageProgress[i] = 0;
        }
        pageAdapter = new DetailPagerAdapter(this,
                articles, pageIndex, viewPager, pageFrom);
        viewPager.setAdapter(pageAdapter);
        // Keeps up to three pages on either side of the current item alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new PageTransformer());


        // The listener is attached only after this, so selecting the starting article does not run
        // onPageSelected; it is reported to the controller directly instead.
        viewPager.setCurrentItem(articleIndex);
        if (adController != null)
            adController.onArticleShow(this, articles.get(articleIndex), pageFrom);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that later reaches idle counts as a user swipe; the first such swipe with
                // more than one article opens the swipe intro and turns that setting off.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userDragged = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (userDragged) {
                        if(articles.size() > 1 && SettingsManager.getInstance().isShowSwipeIntro(ArticleDetailActivity.this))
                        {
                            SettingsManager.getInstance().setShowSwipeIntro(ArticleDetailActivity.this,false);
                            DetailIntroActivity.launch(ArticleDetailActivity.this,articles,1);
                        }
                    }
                    userDragged = false;
                }
                // Any non-idle state stops tick counting and shows the shade view; reaching idle
                // enables counting again and hides the shade.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    timerEnabled = true;
                else
                    timerEnabled = false;
                shadeView.setVisibility(timerEnabled?View.GONE:View.VISIBLE);
            }

            @Override
            public void onPageSelected(int arg0) {

                if (adController != null)
                    adController.onArticleShow(ArticleDetailActivity.this, articles.get(arg0), pageFrom);
                reportQuit(1);
                // cur is the departing article's holder; a pageIndex equal to the page count means
                // the reader had reached the finish page.
                PageHolder cur = pageAdapter.getHolders().get(articleIndex);
                // Show a switch ad when leaving from the finish page or after repeated skips
                if (adController != null && cur != null && (article.getPages().size() == cur.pageIndex || lockedSkips >=2)) {
                    // Example: two earlier swipes away from unfinished articles leave lockedSkips
                    // at 2, so this third swipe takes the ad branch even mid-article; if the ad is
                    // not shown the count stays at 2 and every later swipe tries again.
                    articleIndex = arg0;
                    article = articles.get(arg0);
                    sShownArticles.put(article.getId(), 0);
                    final PageHolder selected = pageAdapter.getHolders().get(articleIndex);

                    if (selected != null) {
                        if (selected.pageIndex == 0) {

                            // State 1 means the article is not lock type 1, 2 means lock type 1
                            // but unlocked, and 3 means still locked; it is logged only when the
                            // new article opens on its title page.
                            int state = 3;
                            if(article.getLockType() == 1)
                            {
                                if(AdRegistry.getInstance().getAdController().isUnlocked(ArticleDetailActivity.this,article,pageFrom))
                                    state = 2;
                            }
                            else
                                state = 1;
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_unlocksituation",article.getId()+"_"+pageFrom+"_"+state);
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_titlepage",article.getId()+"_"+pageFrom);
                            // userDragged is reset only at idle, so during a finger swipe it is
                            // still true here and logs 2, while a change made in code logs 1.
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_titlepage_enter",article.getId()+"_"+pageFrom+"_"+(userDragged?2:1));
                        } else if (selected.pageIndex == article.getPages().size()) {
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_finishpage_enter",article.getId()+"_"+pageFrom);
                        } else
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_contentshow_enter",article.getId()+"_"+(article.getPages().get(selected.pageIndex).getIndex() + 1)+"_"+pageFrom);
                        adController.onPageShow(ArticleDetailActivity.this, article, selected.pageIndex, pageFrom);
                        // Style 1 on the finish page or over a light page background, 0 otherwise.
                        statusBarStyle = selected.pageIndex == article.getPages().size() || BitmapUtil.isLightBackground(article.getPages().get(selected.pageIndex).getBackground()) ? 1 : 0;
                        applyStatusBarStyle();
                    }
                    // The timer stays stopped while the switch ad decides; the callback restarts
                    // it only when no ad was shown and the article may auto-advance.
                    stopTimer();
                    adController.showSwitchAd(ArticleDetailActivity.this, new AdController.AdCallback() {
                        @Override
                        public void onResult(boolean isShown) {
                            adCallbackReady = true;
                            if (isShown) {
                                resumeFromAd = true;
                                lockedSkips = 0;
                            } else {
                                boolean unlocked = false;
                                if (adController != null && adController.isUnlocked(ArticleDetailActivity.this, article,pageFrom))
                                    unlocked = true;
                                // Auto-advance resumes when the article is unlocked, is not lock
                                // type 1, or opens on its title page.
                                if (unlocked || (article.getLockType() != 1 || (selected != null && selected.pageIndex == 0)))
                                    startTimer();
                            }
                        }
                    });
                } else {
                    // Leaving an article anywhere other than its finish page counts as a skip; a
                    // missing holder counts as nothing.
                    if(cur!=null &&  article.getPages().size() != cur.pageIndex)
                        lockedSkips++;
                    articleIndex = arg0;
                    article = articles.get(arg0);
                    sShownArticles.put(article.getId(), 0);
                    cur = pageAdapter.getHolders().get(articleIndex);
                    if (cur != null) {
                        if (cur.pageIndex == 0) {
                            int state = 3;
                            if(article.getLockType() == 1)
                            {
                                if(AdRegistry.getInstance().getAdController() != null && AdRegistry.getInstance().getAdController().isUnlocked(ArticleDetailActivity.this,article,pageFrom))
                                    state = 2;
                            }
                            else
                                state = 1;
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_unlocksituation",article.getId()+"_"+pageFrom+"_"+state);
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_titlepage",article.getId()+"_"+pageFrom);
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_titlepage_enter",article.getId()+"_"+pageFrom+"_"+(userDragged?2:1));
                        } else if (cur.pageIndex == article.getPages().size()) {
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_finishpage_enter",article.getId()+"_"+pageFrom);
                        } else
                            Analytics.logEvent(ArticleDetailActivity.this,"insight_contentshow_enter",article.getId()+"_"+(article.getPages().get(cur.pageIndex).getIndex() + 1)+"_"+pageFrom);
                        if (adController != null)
                            adController.onPageShow(ArticleDetailActivity.this, article, cur.pageIndex, pageFrom);
                        statusBarStyle = cur.pageIndex == article.getPages().size() || BitmapUtil.isLightBackground(article.getPages().get(cur.pageIndex).getBackground()) ? 1 : 0;
                        applyStatusBarStyle();
                    }
                    // The same restart rule as the ad callback, applied straight away because no
                    // ad is pending.
                    stopTimer();
                    boolean unlocked = false;
                    if (adController != null && adController.isUnlocked(ArticleDetailActivity.this, article,pageFrom))
                        unlocked = true;
                    if (unlocked || (article.getLockType() != 1 || (cur != null && cur.pageIndex == 0)))
                        startTimer();
                }
            }

        });
        // After 500 ms, sets the status bar from the starting page's background and starts the
        // first timer.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                int state = BitmapUtil.isLightBackground(articles.get(articleIndex).getPages().get(pageIndex).getBackground()) ? 1 : 0;
                statusBarStyle = state;
                applyStatusBarStyle();
                startTimer();
            }
        }, 500);
    }

    /**
     * Moves to the next article with animation; on the last article it does nothing.
     */
    public void goNextPage() {
        if (viewPager.getCurrentItem() != articles.size() - 1)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Moves to the previous article with animation; on the first article it does nothing.
     */
    public void goPrevPage() {
        if (viewPager.getCurrentItem() != 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    /**
     * Logs a quit for the article at articleIndex, so callers must run it before articleIndex
     * changes. The page part is the 1-based page index, or "finish" past the last page; title-page
     * quits add _1 when unlocked or not lock type 1, and _2 when locked.
     */
    public void reportQuit(int type) {
        PageHolder holder = pageAdapter.getHolders().get(articleIndex);
        if (holder != null) {
            Analytics.logEvent(this, "insight_quit_click", article.getId() + "_" + (holder.pageIndex < article.getPages().size() ? (article.getPages().get(holder.pageIndex).getIndex() + 1) : "finish") + "_" + type);
            if (holder.pageIndex == 0) {
                Analytics.logEvent(this, "insight_titlepage_quit", article.getId() + "_" + pageFrom + (adController != null && adController.isUnlocked(this, article,pageFrom) ? "_1" : (article.getLockType() == 1 ? "_2" : "_1")));
            }
        }
    }

    /**
     * Starts the activity unless a launch is already pending, then inserts the cover into the
     * caller's copy of the starting article; readIntent repeats the guarded insertion on the list
     * it receives.
     */
    public static void launch(Activity activity, ArrayList<Article> articles,  int articleIndex, int pageIndex, String pageFrom) {
        if (!sLaunching) {
            sLaunching = true;
            sLaunchTime = System.currentTimeMillis();
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra("articles", articles);
            intent.putExtra("article_index", articleIndex);
            intent.putExtra("page_index", pageIndex);
            intent.putExtra("page_from", pageFrom);
            activity.startActivity(intent);
            Article article = articles.get(articleIndex);
            if(article.getCoverPage() != null && article.isCoverEnabled() && !article.getPages().contains(article.getCoverPage()))
                article.getPages().add(0,article.getCoverPage());
        }
    }

    @Override
    public void initScreenName() {
        screenName = "ArticleDetailActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(LayoutRes.activity_detail);
        initViews();
        setupViewPager();
        if (savedInstanceState != null)
            adWasShowing = (Boolean) savedInstanceState.get(AD_SHOWING_KEY);
    }

    /**
     * Export is allowed only when the article is unlocked or not lock type 1; otherwise the unlock
     * ad is offered. Auto-advance is switched off for the export, and MyHandler's error case turns
     * it back on.
     */
    public void onShareClick() {
        boolean unlocked = false;
        if (adController != null && adController.isUnlocked(this, article,pageFrom))
            unlocked = true;
        if (unlocked || (article.getLockType() != 1)) {
            timerEnabled = false;
            PageHolder cur = pageAdapter.getHolders().get(articleIndex);
            if (cur != null)
                Analytics.logEvent(this, "insight_share_click", article.getId() + "_" + (cur.pageIndex < article.getPages().size() ? (article.getPages().get(cur.pageIndex).getIndex() + 1) : "finish"));
            startScreenshot();
        } else {
            if (adController != null)
                showAd();
        }
    }

    /**
     * Cancels any running timer, resets the current article's count to 0 and ticks every 10 ms
     * from now, so each start gives the page its full duration again.
     */
    public void startTimer() {
        stopTimer();
        autoTimer = new Timer();
        pageProgress[viewPager.getCurrentItem()] = 0;
        AutoScrollTask task = new AutoScrollTask();
        autoTimer.schedule(task, 0, AutoScrollTask.PERIOD);
    }

    public void stopTimer() {
        if (autoTimer != null)
            autoTimer.cancel();
    }

    /**
     * Runs on the Timer's thread, so pager and ad calls are posted with runOnUiThread. Each
     * counted tick adds 1 to the current article's count; with a page duration of 500 the page
     * advances after 500 ticks, about 5 seconds.
     */
    class AutoScrollTask extends TimerTask {
        private static final int PERIOD = 10;

        @Override
        public void run() {
            if (!timerEnabled || timerPaused)
                return;
            if (pageProgress[viewPager.getCurrentItem()] < SettingsManager.getInstance().getPageDuration(ArticleDetailActivity.this)) {
                pageProgress[viewPager.getCurrentItem()]++;
                // When the count reaches the duration, an unlocked article or one that is not lock
                // type 1 resets the count and asks the adapter to advance; a locked one stops the
                // timer and shows the unlock ad.
                if (pageProgress[viewPager.getCurrentItem()] == SettingsManager.getInstance().getPageDuration(ArticleDetailActivity.this)) {
                    boolean unlocked = false;
                    if (adController != null && adController.isUnlocked(ArticleDetailActivity.this, article,pageFrom))
                        unlocked = true;
                    if (unlocked || (article.getLockType() != 1)) {
                        pageProgress[viewPager.getCurrentItem()] = 0;
                        boolean ret = pageAdapter.updateProgress(true);
                        // A false result from updateProgress(true) stops the timer. The pager then
                        // moves to the next article, or on the last article the count is held at
                        // the full duration and updateProgress(false) is called once more.
                        if (!ret) {
                            stopTimer();
                            if (viewPager.getCurrentItem() == articles.size() - 1) {
                                pageProgress[viewPager.getCurrentItem()] = SettingsManager.getInstance().getPageDuration(ArticleDetailActivity.this);
                                pageAdapter.updateProgress(false);

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                    }
                                });
                            }
                        } else {
                            // A true result also reloads the ad, guarded by adCallbackReady so
                            // that repeated page turns do not queue more reloads before an
                            // AdCallback result arrives.
                            if(adCallbackReady && adController != null) {
                                adCallbackReady = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adController.releaseAd(ArticleDetailActivity.this);
                                        adController.loadAd(ArticleDetailActivity.this);
                                    }
                                });
                            }
                        }

                    } else {
                        stopTimer();
                        showAd();
                    }
                }
                else {
                    // Below the duration, the adapter is only asked to refresh the progress
                    // display, not to advance.
                    pageAdapter.updateProgress(false);
                }
            } else {
                // A count already at or above the duration, such as the held value on the last
                // article, stops the timer.
                stopTimer();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is logged as a quit of type 1 before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportQuit(1);
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the launch guard so launch works again, and adds the whole seconds since launch:
        // 12,500 ms adds 12.
        super.onDestroy();
        sLaunching = false;
        sTotalViewTime += (System.currentTimeMillis() - sLaunchTime) / 1000;
        stopTimer();
    }

    @Override
    public void onExit(int exitSource) {
        timerEnabled = false;
        if (adController != null) {
            PageHolder holder = pageAdapter.getHolders().get(articleIndex);
            if (holder != null)
                adController.onPageExit(this, article, holder.pageIndex, pageFrom);
            adController.showExitAd(this, article,pageFrom, new AdController.AdCallback() {
                @Override
                public void onResult(boolean isShown) {
                    adCallbackReady = true;
                    if (isShown) {
                        adWasShowing = true;
                    } else {
                        if (adController != null)
                            adController.releaseAd(ArticleDetailActivity.this);
                        finish();
                        overridePendingTransition(0, exitSource == 0 ? AnimRes.slide_bottom_out : exitSource);
                    }
                }
            });
        } else {
            finish();
            overridePendingTransition(0, exitSource == 0 ? AnimRes.slide_bottom_out : exitSource);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ticks stop counting while the activity is paused, but the Timer itself keeps running.
        timerEnabled = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adWasShowing) {
            adWasShowing = false;
            if(adController != null)
                adController.releaseAd(this);
            finish();
        } else {
            if (resumeFromAd) {
                resumeFromAd = false;
                boolean unlocked = false;
                if (adController != null && adController.isUnlocked(ArticleDetailActivity.this, article,pageFrom))
                    unlocked = true;
                PageHolder cur = pageAdapter.getHolders().get(articleIndex);
                if (unlocked || (article.getLockType() != 1 || (cur != null && cur.pageIndex == 0)))
                    startTimer();
            }
            if (!skipResume) {
                if (!unlocked && article.getLockType() != 0)
                    checkAdUnlock();
                else
                    timerEnabled = true;
            }
        }

    }

    private final String AD_SHOWING_KEY = "ad_showing";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves adWasShowing so that a recreated activity still finishes on its first resume after
        // the exit ad.
        outState.putBoolean(AD_SHOWING_KEY, adWasShowing);
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks the controller again whether the current article is unlocked. For lock type 1, a change
     * from the stored state hides every held page's lock view and restarts the timer from 0;
     * otherwise counting resumes only if the current page has not reached its duration.
     */
    private void checkAdUnlock() {
        boolean isUnlocked = false;
        if (adController != null && adController.isUnlocked(this, article,pageFrom))
            isUnlocked = true;

        if (this.unlocked != isUnlocked && article.getLockType() == 1) {
            this.unlocked = isUnlocked;
            Iterator iter = pageAdapter.getHolders().keySet().iterator();
            while (iter.hasNext()) {
                int key = (int) iter.next();
                PageHolder holder = pageAdapter.getHolders().get(key);
                if (holder != null) {
                    holder.lockView.setVisibility(View.GONE);
                }
            }
            timerEnabled = true;
            startTimer();
        } else if (pageProgress[viewPager.getCurrentItem()] < SettingsManager.getInstance().getPageDuration(this))
            timerEnabled = true;
    }
}
