/*
 * Bottom-sheet dialog screen that offers a backup action. It inflates its own content into the
 * shared container and closes when the close icon is tapped. It returns RESULT_OK to the caller
 * only when the backup row is tapped; every other way out leaves the default result. Callers open
 * it with launch and read the outcome in onActivityResult for their request code.
 */
package lanbevo.getpregnant.getbaby.flo.dialog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class BackupDialogActivity extends BottomCustomDialogActivity {
    @Override
    public void setupToolbar() {
        // super must run first, because it looks up container and removes all its views; a view
        // added earlier would be dropped.
        super.setupToolbar();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_backup, null);
        container.addView(view);

        int textColor = getResources().getColor(R.color.black_87);
        TextView tipView1 = view.findViewById(R.id.tv_tip1);
        TextView tipView2 = view.findViewById(R.id.tv_tip2);
        tipView1.setTextColor(textColor);
        tipView2.setTextColor(textColor);

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        view.findViewById(R.id.rl_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before goBack finishes the activity, so the caller receives
                // RESULT_OK.
                setResult(RESULT_OK);
                goBack();
            }
        });
    }

    // ================================
    // LIFECYCLE
    // ================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate has set the bottom-sheet layout, so the views it looks up
        // exist.
        setupToolbar();
    }

    @Override
    public void setScreenName() {
        screenName = "BackupDialogActivity";
    }

    // ================================
    // LAUNCHER
    // ================================

    public static void launch(BaseActivity activity, int requestCode) {

        Intent intent = new Intent(activity, BackupDialogActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
