/*
 * Base screen for the tips pages, fixing the order in which subclasses build themselves. onCreate
 * reads the title, optionally styles the status bar, then inflates getLayoutId, attaches an
 * optional toolbar as the action bar, and calls initViews, initContent and setupActionBar in that
 * order, so views exist before content uses them and the action bar exists before it is
 * configured. Every page gets its context wrapped by LocaleManager.
 */
package com.pelronix.tips.tip;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import lanbevo.getpregnant.getbaby.flo.R;
import app.tips.ViewIds;
import app.language.LocaleManager;

public abstract class BaseActivity extends AppCompatActivity {
    static {
        // Runs once when the class loads, letting vector drawables be used from resources in all
        // the subclasses.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected Toolbar toolbar;
    protected String title = "";

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.INSTANCE.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before the layout exists, so getPageTitle must not depend on views; a null title
        // becomes empty.
        title = getPageTitle();
        if(title == null) {
            title = "";
        }

        // Window flags are set before super.onCreate and only when TipsManager reports changed
        // data; any failure is printed and the page still opens.
        if(TipsManager.getInstance().isDataChanged()) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.tips_status_bar));//status bar  background
                    //View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:状态栏字体是深色，不写默认为亮色
                    //set dark icon
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if (Build.VERSION.SDK_INT >= 21) {
                    // API 21 and 22 get a fixed status bar color with no dark icon flag, since
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(0xFFCCCCCC);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        toolbar = findViewById(ViewIds.toolbar);
        // Layouts without a toolbar view keep the theme's default action bar.
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        initViews();
        initContent();

        setupActionBar();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract void initContent();
    public abstract String getPageTitle();
    public abstract void setupActionBar();
}
