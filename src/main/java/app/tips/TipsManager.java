/*
 * Gives app code one shared entry point to the tips feature and forwards much of the work to the
 * singleton of the other TipsManager class, named here by full package. It keeps only a locale and
 * a first-open flag itself. The shown count, the post list and the delegate's own first-open flag
 * live in that delegate, and shouldShowTips and getCurrentPost both read them.
 */
package app.tips;

import android.content.Context;
import android.content.Intent;

import com.pelronix.tips.dao.PostModelDaoHelper;
import com.pelronix.tips.tip.Post;
import com.pelronix.tips.tip.TipListActivity;
import com.pelronix.tips.tip.detail.TipDetailNavigator;

import tips.util.Logger;
import tips.util.TipsEvents;

import java.util.Locale;

public class TipsManager {

    private static TipsManager instance;
    private Locale locale;
    /**
     * Boxed, but it starts as false and is only ever assigned from a primitive, so the unboxing in
     * getFirstOpen never meets null.
     */
    private Boolean firstOpen = false;

    public static TipsManager getInstance() {
        if (instance == null) {
            instance = new TipsManager();
        }
        return instance;
    }

    /**
     * Initialises the post database first, so every locale change also repeats that setup.
     * getLocale returns null until this has been called once.
     */
    public void setLocale(Context context, Locale newLocale) {
        initDatabase(context);
        locale = newLocale;
    }

    public void initDatabase(Context context) {
        PostModelDaoHelper.init(context);
    }

    /**
     * True only when the delegate's first-open flag is set and fewer posts have been shown than
     * the list holds. For example, a count of 2 with 5 posts gives true, while a count of 5 with 5
     * posts gives false.
     */
    public boolean shouldShowTips() {
        Logger.logLong("getIsFirstOpenTips = " + com.pelronix.tips.tip.TipsManager.getInstance().isFirstOpenTips());

        Logger.logLong("getLastShowCount = " + com.pelronix.tips.tip.TipsManager.getInstance().getLastShowCount());

        Logger.logLong("TipsOperator.getInstance().getPostList().size() = " + com.pelronix.tips.tip.TipsManager.getInstance().getPostList().size());

        return com.pelronix.tips.tip.TipsManager.getInstance().isFirstOpenTips() && (com.pelronix.tips.tip.TipsManager.getInstance().getLastShowCount() < com.pelronix.tips.tip.TipsManager.getInstance().getPostList().size());
    }

    public void openTips(Context context) {
        com.pelronix.tips.tip.TipsManager.getInstance().loadData(context);
        com.pelronix.tips.tip.TipsManager.getInstance().setFirstOpenTips(true);
        TipDetailNavigator.startDownload(context);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Picks the post at the shown count when tips are due, otherwise the last shown post at count
     * minus one. With a count of 3 and 5 posts, that is index 3 or index 2. An index outside the
     * list, such as -1 at count 0 when tips are not due, returns null.
     */
    public Post getCurrentPost() {
        int postIndex;
        if (shouldShowTips()) {
            postIndex = com.pelronix.tips.tip.TipsManager.getInstance().getLastShowCount();
        } else {
            postIndex = com.pelronix.tips.tip.TipsManager.getInstance().getLastShowCount() - 1;
        }
        if (postIndex >= 0 && postIndex < com.pelronix.tips.tip.TipsManager.getInstance().getPostList().size()) {
            return (Post) com.pelronix.tips.tip.TipsManager.getInstance().getPostList().get(postIndex);
        }
        return null;
    }

    public boolean getFirstOpen() {
        return firstOpen;
    }

    public void openTipList(Context context) {
        Intent intent = new Intent(context, TipListActivity.class);
        context.startActivity(intent);
    }

    public void loadPosts(Context context) {
        com.pelronix.tips.tip.TipsManager.getInstance().loadData(context);
    }

    public void refreshTips(Context context) {
        com.pelronix.tips.tip.TipsManager.getInstance().deleteAllData(context);
    }

    /**
     * Codes 1 to 4 each send one fixed label to TipsEvents.trackAction with an empty second
     * argument. Any other code sends nothing.
     */
    public void logTipsEvent(Context context, int actionType) {
        switch (actionType) {
            case 1:
                TipsEvents.trackAction(context, "首页展示tips", "");
                break;

            case 2:
                TipsEvents.trackAction(context, "从首页点击tips进入列表", "");
                break;

            case 3:
                TipsEvents.trackAction(context, "结果页展示tips", "");
                break;

            case 4:
                TipsEvents.trackAction(context, "从结果页进入tips", "");

                break;
        }
    }

    /**
     * Stores the flag for getFirstOpen and passes the same value to the delegate as its
     * data-changed flag.
     */
    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
        com.pelronix.tips.tip.TipsManager.getInstance().setDataChanged(firstOpen);
    }

    public interface Callback {
        void onDone();
    }

}
