/*
 * Shows the user's symptom list. Each row can be toggled on or off or opened for editing, rows can
 * be deleted in edit mode, and a button starts adding a new symptom. The list is loaded once in
 * onCreate and kept in symps. Every change made here, or returned by SympAddActivity under request
 * code 0, alters only that in-memory list, and goBack writes the whole list out as JSON before
 * leaving. The editMode flag drives both the toolbar action and the control each row shows.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry.symp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup.SymptomUtils;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Symp;

import org.json.JSONArray;

public class SympEditActivity extends ToolbarActivity {
    private ArrayList<Symp> symps;
    private ArrayList<Integer> iconResIds;
    private SympListAdapter listAdapter;
    private boolean editMode;

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, SympEditActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs before setupToolbar because the adapter reads symps and iconResIds when rows are bound.
     */
    private void loadData() {
        iconResIds = SymptomUtils.getSymptomIconIds();
        symps = SymptomUtils.getAllSymptoms(this);
    }

    @Override
    public void setScreenName() {
        screenName = "SympEditActivity";
    }

    // Persists the edited symptom list before leaving the screen
    @Override
    public void goBack() {
        // Each Symp is written in list order as its toJson form, so toggles, deletions and added
        // symptoms are stored as the list now holds them.
        JSONArray array = new JSONArray();
        for (int i = 0; i < symps.size(); i++) {
            array.put(symps.get(i).toJson());
        }
        SettingsUtils.setSymptomsJson(this, array.toString());
        super.goBack();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.edit_symtoms));

        RecyclerView recyclerView = findViewById(R.id.rv_symp);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);

        listAdapter = new SympListAdapter();
        recyclerView.setAdapter(listAdapter);

        findViewById(R.id.rl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-add");
                // The new symptom gets an id one above getNextSymptomId, an empty name so
                // SympAddActivity titles it as new, icon index 0, and enabled. It joins symps only
                // when a result comes back, so cancelling changes nothing.
                Symp symp = new Symp(SettingsUtils.getNextSymptomId(SympEditActivity.this) + 1, "", 0, true);
                SympAddActivity.start(SympEditActivity.this, symp, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding and editing share request code 0, so the result is sorted by id. A match copies
        // name and icon into the listed object and keeps its enabled state; no match appends the
        // symptom as new.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Symp symp = (Symp) data.getSerializableExtra("symp");
            boolean isExist = false;
            for (int i = 0; i < symps.size(); i++) {
                if (symps.get(i).getId() == symp.getId()) {
                    symps.get(i).setName(symp.getName());
                    symps.get(i).setIconIndex(symp.getIconIndex());
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                symps.add(symp);
                SettingsUtils.markSymptomAdded(this, screenName);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_symp_edit);
        loadData();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one action is ever in the menu: id 2 for Done or id 1 for Edit, the same ids
        // onOptionsItemSelected switches on.
        if (editMode) {
            MenuItemCompat.setShowAsAction(menu.add(0, 2, 0, getString(R.string.done).toUpperCase()), MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, getString(R.string.edit).toUpperCase()), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-menu-edit");
                editMode = true;
                // Rebuilds the menu so it shows Done, and rebinds every row so delete buttons
                // replace the switches.
                invalidateOptionsMenu();
                listAdapter.notifyDataSetChanged();
                return true;
            case 2:
                EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-menu-done");
                editMode = false;
                invalidateOptionsMenu();
                listAdapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    class SympListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        SympListAdapter() {
        }

        /**
         * Using the position as the view type gives each row its own type, so a holder is only
         * reused for the same position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CardViewHolder(LayoutInflater.from(SympEditActivity.this).inflate(R.layout.layout_base_cardview, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Old children are removed and a fresh row is inflated on every bind, so nothing
            // carries over from an earlier bind of this card.
            LinearLayout linearLayout = ((CardViewHolder) viewHolder).getLayout();
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                View itemView = createItemView(i);
                if (itemView != null) {
                    linearLayout.addView(itemView);
                }
            }
        }

        @Override
        public int getItemCount() {
            return symps.size();
        }

        private View createItemView(final int position) {
            try {
                View itemView = LayoutInflater.from(SympEditActivity.this).inflate(R.layout.item_symp_edit, null);
                // Rows span the screen width in pixels, and -2 is WRAP_CONTENT for the height.
                itemView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDisplayMetrics().widthPixels, -2));
                ImageView iconView = itemView.findViewById(R.id.iv_icon);
                TextView nameView = itemView.findViewById(R.id.tv_name);
                ImageView deleteView = itemView.findViewById(R.id.iv_delete);
                final ImageView switchView = itemView.findViewById(R.id.item_swich);
                final Symp symp = (Symp) symps.get(position);
                // The icon index selects from the same list that SympAddActivity's grid shows, so
                // the picked picture appears here.
                iconView.setImageResource(((Integer) iconResIds.get(symp.getIconIndex())).intValue());
                nameView.setText(symp.getName());
                if (symp.isEnabled()) {
                    nameView.setTextColor(getResources().getColor(R.color.black_54));
                    switchView.setImageResource(R.drawable.icon_switch_on);
                } else {
                    nameView.setTextColor(getResources().getColor(R.color.black_34));
                    switchView.setImageResource(R.drawable.icon_switch_off);
                }

                if (editMode) {
                    deleteView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-edit");
                        // Passes the listed object. The edited copy returns through
                        // onActivityResult and is merged by id.
                        SympAddActivity.start(SympEditActivity.this, symp, 0);
                    }
                });

                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the flag on the listed Symp and redraws all rows so the switch
                        // image and text color follow.
                        boolean isEnabled = !symp.isEnabled();
                        EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-enable-" + isEnabled);
                        symp.setEnabled(isEnabled);
                        notifyDataSetChanged();
                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.logSelectContent(SympEditActivity.this, screenName, "click-delete");
                        // Removing by the captured position works because notifyDataSetChanged
                        // rebinds every row with its current position. For example, deleting row 2
                        // of 5 moves rows 3 and 4 down to positions 2 and 3 on the rebind.
                        symps.remove(position);
                        notifyDataSetChanged();
                    }
                });
                return itemView;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout layout;

            CardViewHolder(View view) {
                super(view);
                this.layout = view.findViewById(R.id.parent);
            }

            public LinearLayout getLayout() {
                return this.layout;
            }
        }
    }
}
