/*
 * List screen for tips that also measures how it is used. initContent registers the activity as a
 * listener with the ad and TipsManager and loads the adapter; scrolling raises
 * lastVisiblePosition; onStart records each entry and the first entry of each day, and onStop
 * reports stay time, the ids of posts scrolled into view and the scroll depth. The startTime set
 * in onStart is what onStop measures from.
 */
package com.pelronix.tips.tip;

import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lanbevo.getpregnant.getbaby.flo.R;
import app.tips.StringIds;
import app.tips.ViewIds;
import tips.ads.AdManager;
import app.network.NetworkUtils;
import tips.util.SnackbarHelper;
import tips.util.TimeUtils;
import tips.util.TipsPrefs;
import tips.util.TipsTracker;

/**
 * This activity displays the list of tips.
 *
 */
public class TipListActivity extends BaseActivity implements app.tips.TipsManager.Callback {

    RecyclerView recyclerView;
    TipListAdapter adapter;
    long startTime;
    /**
     * Furthest list position seen during the activity's life; it only grows, so scrolling back up
     * never lowers it.
     */
    private int lastVisiblePosition = 0;

    private void updateLastVisiblePosition() {
        if(recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers leave the position unchanged.
        if(layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (position > lastVisiblePosition) {
                lastVisiblePosition = position;
            }
        }
    }

    private void registerListeners() {
        AdManager.getInstance().getFirstAd().preload(this);
        TipsManager.getInstance().addListener(this);
    }

    /** New tips were stored (on the loading thread): the list shows them. */
    @Override
    public void onDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.reloadPosts();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.tips_activity_post_list;
    }

    @Override
    public void initViews() {
        // setup list
        recyclerView = findViewById(ViewIds.list);
    }

    @Override
    public void initContent() {

        registerListeners();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TipListAdapter(this);
        adapter.reloadPosts();
        recyclerView.setAdapter(adapter);

        // Updated on scroll state changes rather than on every pixel scrolled; onStop takes one
        // more reading to catch the final position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLastVisiblePosition();
            }
        });

        // Being offline only shows a snackbar; the adapter is set up either way.
        if(!NetworkUtils.isNetworkConnected(this)) {
            SnackbarHelper.showNetworkFailed(this);
        }
    }

    @Override
    public String getPageTitle() {
        return "Tips list";
    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle(getResources().getString(StringIds.tips_tip));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().getFirstAd().removeListener(this);
        TipsManager.getInstance().removeListener(this);
        // cancelWaiting runs only if initContent got as far as creating the adapter.
        if(adapter != null) {
            adapter.cancelWaiting();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The toolbar's home item finishes this screen directly.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws rows on every return to the screen, so data changed while it was hidden is
        // shown.
        adapter.notifyDataSetChanged();

        startTime = System.currentTimeMillis();
        TipsTracker.trackListEnter(this);
        String today = TimeUtils.formatDay(startTime);
        // Days are compared as formatted strings; when the stored day differs from today the
        // first-entry event fires and today is stored, so later starts on the same day skip it.
        if (today.compareTo(TipsPrefs.getInstance(this).getString("pref_key_last_enter_time", "0")) != 0) {
            TipsTracker.trackFirstListEnter(this);
            TipsPrefs.getInstance(this).putString("pref_key_last_enter_time", today);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // One last reading so a scroll still in progress at stop is counted.
        updateLastVisiblePosition();
        TipsTracker.trackListStayTime(this, TimeUtils.roundDuration(System.currentTimeMillis() - startTime));

        // Example: with lastVisiblePosition 5, each id the adapter returns for positions up to 5
        // is tracked once per stop, then 5 is sent as the scroll depth.
        for(Integer postId : adapter.getPostIdsUpTo(lastVisiblePosition)) {
            TipsTracker.trackListVisible(this, postId);
        }
        TipsTracker.trackListScrollDown(this, lastVisiblePosition);
    }
}
