/*
 * Shows a full-screen native ad with a close button, taking the ad view held by the KickAdManager
 * singleton. setupToolbar is overridden to attach the ad and wire the close action instead of
 * building a toolbar. onDestroy releases the ad and resets the manager, so each ad view is shown
 * by at most one screen.
 */
package lanbevo.getpregnant.getbaby.flo.ads.kick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

public class KickCardAdActivity extends ToolbarActivity {
    
    @Override
    public void setScreenName() {
        this.screenName = "KickCardAdActivity";
    }

    @Override
    public void setupToolbar() {
        // Attaching fails quietly, returning false and leaving the container empty, when the
        // manager holds no ad view.
        LinearLayout llAd = findViewById(R.id.ll_ad);
        KickAdManager.getInstance().attachAdView(llAd);
        
        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_kick);
        
        setupToolbar();
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears the singleton, so the next getInstance call builds a fresh, empty manager.
        KickAdManager.getInstance().releaseAd(this);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, KickCardAdActivity.class));
    }
}
