package app.article.action;

import android.app.Activity;
import android.content.Context;

import app.lp.insight.model.Article;
import app.lp.insight.model.TextItem;

import java.util.ArrayList;

/**
 * Abstraction handler for article actions.
 * Usage:
 * 1.Set an article action handler implementation to ActionHandlerHolder.
 * 2.Call ActionHandlerHolder.getInstance().getHandler() and call its
 * function on the corresponding event.
 */

public abstract class ArticleActionHandler {
    public abstract void onEmailSent(final Context context, String email, String subject);
    public abstract void onArticleAction(final Context context, final Article article, final int itemPosition,
                                         final String action);
    public abstract void onArticleTextsShared(final Context context, final Article article, final int itemPosition,
                                              final ArrayList<ArrayList<TextItem>> sharedItems);

    /**
     * You should custom your article events, such as "opened".
     * @param context  the context.
     * @param article  the article.
     * @param itemPosition the position of the article.
     * @param event  the event of article, such as "opened".
     */
    public abstract void onArticleEvent(final Context context, final Article article, final int itemPosition,
                                        final String event);

    public abstract void onArticleOpened(final Context context, final Article article, final String time);

    public abstract void onArticleClosed(final Context context, final Article article, final String time);;

    public interface ResultCallback{
        void onResult(boolean success);
    }

    public abstract void showPermissionDialog(Activity activity,final ResultCallback callback);

    public abstract void showArticleDialog(Activity activity, Article article, PendingRequest request);

    public abstract void showConfirmDialog(Activity activity,final ResultCallback callback);

    public abstract void dismissProgress(Activity activity);

    public abstract void dismissDialog(Activity activity);

    public abstract boolean canHandle(Context context, Article article, String action);

    public abstract void reset();

    public interface PendingRequest{

    }
}
