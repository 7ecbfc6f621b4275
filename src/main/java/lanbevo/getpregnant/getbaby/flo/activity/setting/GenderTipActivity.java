/*
 * Shows a static tip screen: onCreate inflates the layout and then calls setupToolbar, which sets
 * a close icon as the up indicator, sizes a header image to the screen width and fills three time
 * labels from one two-argument format string.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

public class GenderTipActivity extends ToolbarActivity {



    @Override
    public void setScreenName() {
        screenName = "性别设置Tip页面";
    }
    @Override
    public void setupToolbar() {


        // These lookups need the layout that onCreate sets, so this method only works after
        // setContentView.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_87));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_close);

        View mTitle=findViewById(R.id.iv_title);
        ViewGroup.LayoutParams layoutParams=mTitle.getLayoutParams();
        int width=getResources().getDisplayMetrics().widthPixels;
        float ratio =0.55f ;
        layoutParams.width=width;
        // The header keeps a 0.55 height-to-width ratio; on a 1080-pixel-wide screen it becomes
        // 1080 by 594, since 1080 × 0.55 = 594.0 and the cast truncates.
        layoutParams.height=(int)(width*ratio);
        mTitle.setLayoutParams(layoutParams);

        TextView mTime1=(TextView)findViewById(R.id.tv_time_1);
        // All three labels share the test_time_1 format and differ only in the two numbers passed
        // in.
        mTime1.setText(getString(R.string.test_time_1, "18", "20"));
        TextView mTime3=(TextView)findViewById(R.id.tv_time_3);
        mTime3.setText(getString(R.string.test_time_1, "10", "12"));
        TextView mTime4=(TextView)findViewById(R.id.tv_time_4);
        mTime4.setText(getString(R.string.test_time_1, "16", "20"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gender_tip);
        // This runs after setContentView because setupToolbar finds its views in that layout; run
        // earlier, findViewById would return null.
        setupToolbar();
    }
}
