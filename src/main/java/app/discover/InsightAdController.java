/*
 * Plugs the app into the article handler base class. The two hooks that take a ResultCallback both
 * try to show the shared full-screen ad and report whether it appeared. dismissProgress starts
 * loading that ad and dismissDialog releases it. Article feedback is sent by email tagged with the
 * article id, and reset sets analytics user properties. The article event hooks do nothing, and
 * canHandle accepts every article and event.
 */
package app.discover;

import android.app.Activity;
import android.content.Context;

import app.request.adapter.BaseInterstitialAdapter.ShowCallback;
import app.article.action.ArticleActionHandler;
import app.backup.EventTracker;
import app.dialog.FeedbackDialog;
import app.backup.FeedbackMailer;
import app.language.SupportedLanguages;
import app.lp.insight.model.Article;
import app.lp.insight.model.TextItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class InsightAdController extends ArticleActionHandler {
    private Context context;
    public InsightAdController(Context context) {
        this.context = context;
    }



    @Override
    public void showConfirmDialog(final Activity activity, final ResultCallback callback) {
        // callback is called exactly once: through ShowCallback when the manager accepted the
        // show, or directly with false when no ad was loaded.
        if (!FullScreenAdManager.getInstance().show(activity, new ShowCallback() {
            @Override
            public void onResult(boolean showed) {
                if (showed) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-show");
                }
                callback.onResult(showed);
            }
        })) {
            callback.onResult(false);
        }
    }

    @Override
    public void dismissProgress(Activity activity) {
        // Preloads the ad for a later show; the manager's load returns without doing anything when
        // a loader already exists or the user flags rule it out.
        FullScreenAdManager.getInstance().load(activity);
    }

    @Override
    public void onEmailSent(Context context, String category, String action) {
        EventTracker.logSelectContent(context, category, action);
    }

    @Override
    public void reset() {
        // Uses the context given to the constructor, not a parameter. Any analytics failure is
        // caught and printed so it does not reach the caller.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserProperty("language", SupportedLanguages.getCurrentLocale().getLanguage().toLowerCase());
            mFirebaseAnalytics.setUserProperty("version_name", "1.030.31GP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canHandle(Context context, Article article, String event) {
        return true;
    }

    @Override
    public void showArticleDialog(final Activity activity, final Article article, PendingRequest pendingRequest) {
        FeedbackDialog dialog = new FeedbackDialog(new FeedbackDialog.FeedbackListener() {
            @Override
            public void onFeedbackSubmit(String s) {

                // The subject carries the article id so each message can be matched to its
                // article; a newline is added after the user's text.
                FeedbackMailer.sendFeedbackEmail(activity, "#feedback insight_" + article.getId(), s + "\n");
            }

            @Override
            public void onDismissed() {

            }
        });
        dialog.showFeedbackDialog(activity);
    }

    @Override
    public void onArticleEvent(Context context, Article article, int page, String event) {

    }

    @Override
    public void onArticleAction(Context context, Article article, int page, String action) {

    }

    @Override
    public void onArticleTextsShared(Context context, Article article, int page, ArrayList<ArrayList<TextItem>> textList) {

    }

    @Override
    public void onArticleOpened(Context context, Article article, String entrance) {

    }

    @Override
    public void onArticleClosed(Context context, Article article, String exit) {

    }

    @Override
    public void showPermissionDialog(final Activity activity, final ResultCallback callback) {
        if (!FullScreenAdManager.getInstance().show(activity, new ShowCallback() {
            @Override
            public void onResult(boolean showed) {
                if (showed) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-show");
                }
                callback.onResult(showed);
            }
        })) {
            callback.onResult(false);
        }
    }

    @Override
    public void dismissDialog(Activity activity) {
        // Dropping the loader here lets the next dismissProgress call build a fresh one.
        FullScreenAdManager.getInstance().release(activity);
    }
}
