/*
 * Base for dialog-like screens shown as a bottom sheet. It sets the shared layout, darkens the
 * status bar and closes when the space above the sheet is tapped, logging that tap. It also
 * prepares an empty container for subclasses to fill. Subclasses call setupToolbar after onCreate
 * and add their views to container after super.setupToolbar returns.
 */
package lanbevo.getpregnant.getbaby.flo.dialog.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.backup.EventTracker;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

public abstract class BottomCustomDialogActivity extends ToolbarActivity {
    protected LinearLayout container;

    @Override
    public void setupToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_54));
        }

        findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(BottomCustomDialogActivity.this, screenName, "click-close-space");
                goBack();
            }
        });
        container = findViewById(R.id.ll_bg);
        container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_in));
        container.setBackgroundResource(R.drawable.shape_bg_dialog);
        // Clears whatever the layout's ll_bg already holds, so only the subclass content shows.
        container.removeAllViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_bottom_sheet_custom);
    }
}
