/*
 * Shows a fixed screen of text about signing in on a new device, with the title passed in by start
 * and a Done button that closes it. setupViews fills the text and reads the title from the intent,
 * so it must run before setupToolbar applies the title. The result is set to RESULT_OK during
 * setup, whatever way the screen is then left.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

/**
 * [Description] 换机
 */
public class SwitchActivity extends ToolbarActivity {
    private String title = "";

    /**
     * The title travels as the "title" extra and is read back in setupViews.
     */
    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, SwitchActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private void setupViews() {
        // The app name is wrapped in a font tag so Html.fromHtml shows it in colour within the
        // sentence.
        String content1 = getString(R.string.sign_in_on_new_device, "<font color=\"#FF95AA\">" + getString(R.string.app_name) + "</font>");

        TextView tv = findViewById(R.id.tv_content1);
        tv.setText(Html.fromHtml(content1));

        tv = findViewById(R.id.tv_content2);
        tv.setText(getString(R.string.new_backup_switch_done) + "😉");

        findViewById(R.id.rl_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = getIntent().getStringExtra("title");
        // Set once at setup, so the caller gets RESULT_OK whether the user taps Done or goes back.
        setResult(RESULT_OK);
    }

    @Override
    public void setScreenName() {
        this.screenName = "SwitchActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(title);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        setupViews();
        setupToolbar();
    }

}
