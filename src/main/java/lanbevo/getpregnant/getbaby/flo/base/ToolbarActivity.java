/*
 * Activity base in which the hardware back key and the toolbar's home button both go through
 * goBack. goBack only finishes the activity unless a subclass overrides it to add steps.
 * setupToolbar must be called after setContentView so the toolbar view can be found.
 */
package lanbevo.getpregnant.getbaby.flo.base;

import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import lanbevo.getpregnant.getbaby.flo.R;

public abstract class ToolbarActivity extends BaseActivity {
    protected Toolbar toolbar;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void goBack() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Layouts without an R.id.toolbar view are skipped, and no action bar is set up for them.
        if (toolbar != null) {

            toolbar.setBackgroundResource(R.color.white);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black_87));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_back);
        }
    }
}
