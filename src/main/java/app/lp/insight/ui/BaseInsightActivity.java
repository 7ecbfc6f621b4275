/*
 * Base activity for the insight screens. It sets up an edge-to-edge status bar, wraps the context
 * through LocaleManager, reports screen views and back presses, and sends back presses through
 * finishWithTransition. Subclasses must implement setScreenName, which onCreate calls after the
 * superclass. That way screenName is set by the time onStart reports the screen view. Subclasses
 * call applyStatusBarStyle and applyStatusBarPadding after setting their content view.
 */
package app.lp.insight.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import lanbevo.getpregnant.getbaby.flo.R;
import app.article.action.ActionHandlerHolder;
import app.article.action.ArticleActionHandler;
import app.language.LocaleManager;
import app.feedback.util.FeedbackSender;
import app.feedback.util.ScreenUtils;

public abstract class BaseInsightActivity extends AppCompatActivity {

    // 0: dark status bar icons, otherwise light ones
    public int themeMode;

    // Apply status bar style
    public void applyStatusBarStyle() {
        Window window = getWindow();
        // Dark status bar icons work from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With LIGHT_STATUS_BAR the system draws dark icons over the transparent bar; without
            // it the icons stay light.
            if (themeMode == 0) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                );
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before API 23 icons cannot be darkened, so themeMode 0 tints the bar with the
            // insight_black_15 colour instead of leaving it transparent.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (themeMode == 0) {
                window.setStatusBarColor(getResources().getColor(R.color.insight_black_15));
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    // Apply top padding for the status bar from API 21
    public void applyStatusBarPadding() {
        // LAYOUT_FULLSCREEN draws content under the status bar, so the root view is padded down by
        // the bar's height. Screens without a root_layout view are left unchanged, and the lookup
        // finds nothing before setContentView.
        View view = findViewById(R.id.root_layout);
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setPadding(
                    0,
                    ScreenUtils.getStatusBarHeight(this),
                    0,
                    0
            );
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName();
        // Resets the shared article action handler, when one is registered, each time an insight
        // screen is created.
        ArticleActionHandler handler = ActionHandlerHolder.getInstance().getHandler();
        if (handler != null) {
            handler.reset();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to finishWithTransition(0), so subclass overrides of
        // that method also run on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Statistics
            FeedbackSender.reportStatus(this, screenName, "Click-key back");
            finishWithTransition(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        //Stats
        FeedbackSender.reportStatus(this, "screenview", screenName);
        super.onStart();
    }

    // For statistics
    public String screenName = "";

    public abstract void setScreenName();

    /**
     * A direction of 0 keeps the default exit animation. Any other value is used as the exit
     * animation resource, with no enter animation.
     */
    public void finishWithTransition(int direction) {
        finish();
        if (direction != 0) {
            overridePendingTransition(0, direction);
        }
    }
}
