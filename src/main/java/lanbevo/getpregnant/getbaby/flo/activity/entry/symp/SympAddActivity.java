/*
 * Lets the user name a symptom and pick its icon, then returns the edited symptom to the caller. A
 * caller launches it through start with a Symp extra. onCreate loads the icon list and a new Symp
 * built from that extra, then setupToolbar wires up the name field, the save button and the icon
 * grid. Saving is possible only while the trimmed name is non-empty. The iconChanged flag is
 * shared by the focus listener, the grid click handler and the adapter, and makes only a freshly
 * picked icon animate.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry.symp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.backup.EventTracker;
import app.backup.SymptomUtils;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Symp;
import lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation.EntryItemView;

public class SympAddActivity extends ToolbarActivity {
    private EditText nameEdit;
    private RelativeLayout saveButton;
    private GridView iconGrid;
    private SympIconAdapter iconAdapter;
    private Symp symp;
    private ArrayList<Integer> iconResIds;
    // Set when a new icon is picked so that only the selected item animates on the next redraw
    private boolean iconChanged;

    /**
     * Uses the "symp" key, the same key saveSymp uses for its result, so the caller reads the
     * answer in onActivityResult under this requestCode.
     */
    public static void start(Activity context, Symp symp, int requestCode) {
        Intent intent = new Intent(context, SympAddActivity.class);
        intent.putExtra("symp", symp);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the save button's listener calls this, and that listener exists only while the trimmed
     * name is non-empty, so the stored name is never blank. For example, "  Cramps " is stored as
     * "Cramps". The whole Symp goes back with its id so the caller can match it.
     */
    private void saveSymp() {
        symp.setName(nameEdit.getText().toString().trim());
        EventTracker.logSelectContent(this, screenName, "click-save");
        EventTracker.logSelectContent(this, screenName, "click-save-name-" + symp.getName());
        EventTracker.logSelectContent(this, screenName, "click-save-icon-" + symp.getIconIndex());
        Intent intent = new Intent();
        intent.putExtra("symp", symp);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setScreenName() {
        screenName = "SympAddActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // An empty name marks a symptom not yet saved, such as the blank one the list screen
        // creates for adding; any other name means an existing symptom is being edited.
        if (symp.getName().equals("")) {
            setTitle(getString(R.string.new_symtoms));
        } else {
            setTitle(getString(R.string.edit_symtoms));
        }

        nameEdit = findViewById(R.id.et_name);
        saveButton = findViewById(R.id.rl_save);
        iconGrid = findViewById(R.id.gv_symp);

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Any focus change clears the pending animation. The icon click handler sets the
                // flag only after clearing focus, so its own value survives this reset.
                iconChanged = false;
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                        }
                    }
                }
            }
        });

        // Attached before the initial name is set, so an existing symptom's name enables the button
        // at once and a changed icon can be saved without editing the name.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A blank or whitespace-only name gets the disabled background and loses its click
                // listener, so tapping it does nothing.
                if (editable.toString().trim().equals("")) {
                    saveButton.setBackgroundResource(R.drawable.shape_btn_welcome_disable);
                    saveButton.setOnClickListener(null);
                } else {
                    saveButton.setBackgroundResource(R.drawable.shape_btn_welcome_dark);
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveSymp();
                        }
                    });
                }
            }
        });
        nameEdit.setText(symp.getName());

        iconAdapter = new SympIconAdapter();
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing focus runs the focus listener, which hides the keyboard and resets
                // iconChanged, so the flag has to be set after this call, not before.
                nameEdit.clearFocus();
                iconGrid.requestFocus();
                // Tapping the icon already selected triggers no redraw. Otherwise the grid
                // position becomes the icon index, since both follow the order of iconResIds.
                if (symp.getIconIndex() != i) {
                    symp.setIconIndex(i);
                    iconChanged = true;
                    iconAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Must run before setupToolbar, which reads symp for the title and name field and needs
     * iconResIds for the adapter's count.
     */
    public void loadData() {
        iconResIds = SymptomUtils.getSymptomIconIds();
        symp = new Symp((Symp) getIntent().getSerializableExtra("symp"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_symp_add);
        loadData();
        setupToolbar();
    }

    class SympIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconResIds.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            IconViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(SympAddActivity.this).inflate(R.layout.item_symp_icon, null);
                holder = new IconViewHolder();
                holder.icon = view.findViewById(R.id.symp_icon);
                view.setTag(holder);
            } else {
                holder = (IconViewHolder) view.getTag();
            }
            // The animate argument is true only for the selected item and only while iconChanged
            // is set.
            boolean isCurrentIcon = position == symp.getIconIndex();
            holder.icon.setState(getResources().getColor(R.color.npc_entry_text_symp_on), R.drawable.shape_round_symp_on, R.drawable.shape_round_symp, iconResIds.get(position), iconResIds.get(position), R.drawable.ic_circle_check_entry, isCurrentIcon, true, isCurrentIcon && iconChanged);
            // Clearing the flag after the last position limits the animation to one pass. With 20
            // icons and index 5 picked, position 5 animates and the flag drops after position 19,
            // so later redraws show it selected but still.
            if (position == getCount() - 1) {
                iconChanged = false;
            }
            return view;
        }

        private class IconViewHolder {
            private EntryItemView icon;

            IconViewHolder() {
            }
        }
    }
}
