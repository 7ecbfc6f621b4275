package app.tips;

import android.content.Context;
import android.content.Intent;

import com.pelronix.tips.dao.PostModelDaoHelper;
import com.pelronix.tips.tip.Post;
import com.pelronix.tips.tip.TipListActivity;
import com.pelronix.tips.tip.TipsOperator;
import com.pelronix.tips.tip.detail.TipDetailNavigator;

import tips.util.Logger;
import tips.util.TipsEvents;
import tips.util.TipsTracker;

import java.util.Locale;

public class TipsManager {

    private static TipsManager instance;
    private Locale locale;
    private Boolean firstOpen = false;

    public static TipsManager getInstance() {
        if (instance == null) {
            instance = new TipsManager();
        }
        return instance;
    }

    public void setLocale(Context context, Locale newLocale) {
        initDatabase(context);
        locale = newLocale;
    }

    public void initDatabase(Context context) {
        PostModelDaoHelper.init(context);
    }

    public boolean shouldShowTips() {
        Logger.logLong("getIsFirstOpenTips = " + TipsOperator.getInstance().isFirstOpenTips());

        Logger.logLong("getLastShowCount = " + TipsOperator.getInstance().getLastShowCount());

        Logger.logLong("TipsOperator.getInstance().getPostList().size() = " + TipsOperator.getInstance().getPostList().size());

        return TipsOperator.getInstance().isFirstOpenTips() && (TipsOperator.getInstance().getLastShowCount() < TipsOperator.getInstance().getPostList().size());
    }

    public void openTips(Context context) {
        TipsOperator.getInstance().loadData(context);
        TipsOperator.getInstance().setFirstOpenTips(true);
        TipDetailNavigator.start(context);
    }

    public Locale getLocale() {
        return locale;
    }

    public Post getCurrentPost() {
        int postIndex;
        if (shouldShowTips()) {
            postIndex = TipsOperator.getInstance().getLastShowCount();
        } else {
            postIndex = TipsOperator.getInstance().getLastShowCount() - 1;
        }
        if (postIndex >= 0 && postIndex < TipsOperator.getInstance().getPostList().size()) {
            return (Post) TipsOperator.getInstance().getPostList().get(postIndex);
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
        TipsOperator.getInstance().loadData(context);
    }

    public void refreshTips(Context context) {
        TipsOperator.getInstance().deleteAllData(context);
    }

    public void logTipsEvent(Context context, int actionType) {
        switch (actionType) {
            case 1:
                TipsTracker.trackEvent(context, "首页展示tips", "");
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

    public void setFirstOpen(boolean firstOpen) {
        TipsOperator.getInstance().setDataChanged(firstOpen);
    }

    public interface Callback {
        void onDone();
    }

}
