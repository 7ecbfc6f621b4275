/*
 * Shows the discover tab: a white toolbar titled from resources and a vertical list whose
 * TipAdapter fills itself through loadPosts. The view setup builds the list before it calls
 * refreshDiscoverList, because that method uses articleList. Later calls reuse the same adapter.
 * When the shared PeriodSettings exportEnabled flag is set and articles exist, the method clears
 * the flag and scrolls to item 2.
 */
package app.calendar.month;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.ArticleStore;
import app.feedback.util.InsightUtil;
import app.language.SupportedLanguages;
import app.lp.insight.model.Article;
import app.period.config.PeriodSettings;
import app.ui.adapter.TipAdapter;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

public class DiscoverFragment extends Fragment {
    private TabActivity activity;
    private RecyclerView articleList;
    private TipAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TabActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void refreshDiscoverList() {
        // The article list here is used only for the emptiness check below; the adapter loads its
        // own content through loadPosts.
        ArrayList<Article> articles = InsightUtil.loadAllArticles(activity, ArticleStore.getArticles(activity), SupportedLanguages.getCurrentLocale());
        // The adapter is created only on the first call and attached whenever the current list
        // lacks it, so later refreshes don't reset the list.
        if (adapter == null) {
            adapter = new TipAdapter(activity);
            adapter.loadPosts();
        }
        if (articleList.getAdapter() != adapter) {
            articleList.setAdapter(adapter);
        }
        if (PeriodSettings.getInstance().exportEnabled) {
            if (articles.size() > 0) {
                // Cleared before scrolling so the jump happens once each time the flag is set.
                // With no articles, the flag stays set for a later call.
                PeriodSettings.getInstance().exportEnabled = false;
                articleList.smoothScrollToPosition(2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_dis, null);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.white);
        toolbar.setTitleTextColor(activity.getResources().getColor(R.color.black_87));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);
        toolbar.setTitle(activity.getString(R.string.tab_dis));

        articleList = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        articleList.setLayoutManager(layoutManager);
        // Turns off item animations, so adapter changes redraw without animating.
        articleList.setItemAnimator(null);
        articleList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        refreshDiscoverList();
        return view;
    }
}
