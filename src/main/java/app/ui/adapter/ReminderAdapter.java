/*
 * Shows reminder settings as cards chosen by the itemTypes list: type 1 lists the collection's
 * extra items under the pill title, and type 2 lists its main items under the cycle-reminder
 * title. Each reminder row shows a title, a description and a switch icon. Tapping the row, or a
 * switch that is off, calls turnOnReminder, which maps the reminder's id to a code for the
 * activity's settings screen. Tapping a switch that is on calls turnOffReminder. That clears the
 * matching stored flag or disables the folic config, refreshes PeriodCache, logs an event, marks
 * the item off and rebinds every card.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.PeriodCache;
import app.backup.EventTracker;
import app.backup.SettingsUtils;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.setting.reminder.ReminderActivity;
import lanbevo.getpregnant.getbaby.flo.model.RecordCollection;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ReminderActivity activity;
    /**
     * One view type per position; the list's size, not the reminder collection's, sets the item
     * count.
     */
    private ArrayList<Integer> itemTypes;
    private RecordCollection reminders;

    public ReminderAdapter(ReminderActivity activity, ArrayList<Integer> types, RecordCollection reminders) {
        this.activity = activity;
        this.itemTypes = types;
        this.reminders = reminders;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Any value other than 1 or 2 gives an empty card in onBindViewHolder.
        return this.itemTypes.get(position).intValue();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.layout_base_cardview, (ViewGroup) null);
        return new ReminderViewHolder(itemView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout linearLayout = ((ReminderViewHolder) holder).getParentLayout();
        if (linearLayout != null) {
            // Holders are recycled, so the previous card's content is cleared before the new one
            // is added.
            linearLayout.removeAllViews();
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    View view2 = createPillReminderView();
                    if (view2 != null) {
                        linearLayout.addView(view2);
                        return;
                    }
                    return;
                case 2:
                    View view3 = createCycleReminderView();
                    if (view3 != null) {
                        linearLayout.addView(view3);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds the cycle card with one row per main item of the collection; any exception leaves the
     * card empty through a null return.
     */
    private View createCycleReminderView() {
        try {
            View parent = LayoutInflater.from(this.activity).inflate(R.layout.item_reminder, (ViewGroup) null);
            parent.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            TextView tv_name = parent.findViewById(R.id.list_title);
            tv_name.setText(this.activity.getString(R.string.cycle_reminder_title));
            LinearLayout mListLayout = parent.findViewById(R.id.list_layout);
            mListLayout.removeAllViews();
            for (int i = 0; i < this.reminders.getItems().size(); i++) {
                mListLayout.addView(createReminderItem((Reminder) this.reminders.getItems().get(i)));
            }
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the cycle card, but lists the collection's extra items under the pill title.
     */
    private View createPillReminderView() {
        try {
            View parent = LayoutInflater.from(this.activity).inflate(R.layout.item_reminder, (ViewGroup) null);
            parent.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            TextView tv_name = parent.findViewById(R.id.list_title);
            tv_name.setText(this.activity.getString(R.string.notelist_pill));
            LinearLayout mListLayout = parent.findViewById(R.id.list_layout);
            mListLayout.removeAllViews();
            for (int i = 0; i < this.reminders.getExtraItems().size(); i++) {
                mListLayout.addView(createReminderItem((Reminder) this.reminders.getExtraItems().get(i)));
            }
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call inflates a new row; the two listeners capture item, so taps act on that reminder
     * object directly.
     */
    private View createReminderItem(final Reminder item) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_reminder_sub, (ViewGroup) null);
        view.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
        TextView tv_title = view.findViewById(R.id.item);
        ImageView iv_new = view.findViewById(R.id.iv_new);
        TextView tv_keyitem = view.findViewById(R.id.item_detail_key);
        ImageView imageView_switch = view.findViewById(R.id.item_swich);
        // Hidden items get a pulsing "new" marker.
        if (item.isHidden()) {
            iv_new.setVisibility(0);
            iv_new.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.view_scale));
        } else {
            iv_new.clearAnimation();
            iv_new.setVisibility(8);
        }
        tv_title.setText(item.getTitle());
        String keyItem = item.getDescription();
        // An empty description hides the detail line (8 is GONE) instead of leaving a blank gap.
        if (!keyItem.equals("")) {
            tv_keyitem.setText(keyItem);
        } else {
            tv_keyitem.setVisibility(8);
        }
        // Reminders that are off use dimmer text colours; reminders that are on keep the layout's
        // defaults.
        if (!item.isDone()) {
            tv_title.setTextColor(this.activity.getResources().getColor(R.color.black_54));
            tv_keyitem.setTextColor(this.activity.getResources().getColor(R.color.black_34));
        }
        int reminderStatus = item.isDone() ? R.drawable.icon_switch_on : R.drawable.icon_switch_off;
        imageView_switch.setImageResource(reminderStatus);
        imageView_switch.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (!item.isDone()) {
                    ReminderAdapter.this.turnOnReminder(item);
                } else {
                    ReminderAdapter.this.turnOffReminder(item);
                }
            }
        });
        // A tap on the row opens the setting even when the reminder is already on.
        view.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                ReminderAdapter.this.turnOnReminder(item);
            }
        });
        return view;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.itemTypes.size();
    }

    /**
     * The id is compared with string resource ids. The codes 1, 2, 4 and 64 are the same bits
     * turnOffReminder clears, while folic uses 65 and keeps its state in JSON. An unmatched id
     * does nothing.
     */
    private void turnOnReminder(Reminder item) {
        int reminderID = item.getId();
        if (reminderID == R.string.legend_period) {
            this.activity.openRemindSetting(1);
        } else if (reminderID == R.string.fertile_active) {
            this.activity.openRemindSetting(2);
        } else if (reminderID == R.string.ovulation_day) {
            this.activity.openRemindSetting(4);
        } else if (reminderID == R.string.period_input_reminder_title) {
            this.activity.openRemindSetting(64);
        } else if (reminderID == R.string.folic) {
            this.activity.openRemindSetting(65);
        }
    }

    /**
     * Synchronized on the adapter, so two turn-off calls cannot interleave their read-modify-write
     * of the stored flags.
     */
    private synchronized void turnOffReminder(Reminder item) {
        JSONObject folicJSON;
        int reminderID = item.getId();
        if (reminderID == R.string.legend_period) {
            // -2 is every bit except bit 1, so stored flags 71 (64+4+2+1) become 70; the other
            // masks clear 2, 4 and 64 the same way.
            int flags = SettingsUtils.getReminderFlags(this.activity) & -2;
            SettingsUtils.setReminderFlags(this.activity, flags);
            // Each branch refreshes PeriodCache after the change, and the true argument is passed
            // in every case.
            PeriodCache.getInstance().refreshCache(this.activity, true);
            EventTracker.logSelectContent(this.activity, "Reminder", "Turn off-Period");
        } else if (reminderID == R.string.fertile_active) {
            int flags2 = SettingsUtils.getReminderFlags(this.activity) & (-3);
            SettingsUtils.setReminderFlags(this.activity, flags2);
            PeriodCache.getInstance().refreshCache(this.activity, true);
            EventTracker.logSelectContent(this.activity, "Reminder", "Turn off-Fertility");
        } else if (reminderID == R.string.ovulation_day) {
            int flags3 = SettingsUtils.getReminderFlags(this.activity) & (-5);
            SettingsUtils.setReminderFlags(this.activity, flags3);
            PeriodCache.getInstance().refreshCache(this.activity, true);
            EventTracker.logSelectContent(this.activity, "Reminder", "Turn off-Ovulation");
        } else if (reminderID == R.string.period_input_reminder_title) {
            int flags4 = SettingsUtils.getReminderFlags(this.activity) & (-65);
            SettingsUtils.setReminderFlags(this.activity, flags4);
            PeriodCache.getInstance().refreshCache(this.activity, true);
            EventTracker.logSelectContent(this.activity, "Reminder", "Turn off-Period input");
        } else if (reminderID == R.string.folic) {
            String jsonStr = SettingsUtils.getFolicReminderJson(this.activity);
            // An empty string means there is no folic config, so nothing is written; a parse
            // failure is logged and leaves the config as it was. The cache is refreshed and the
            // event logged in both cases.
            if (!jsonStr.equals("")) {
                try {
                    folicJSON = new JSONObject(jsonStr);
                    folicJSON.put("enable", false);
                    SettingsUtils.setFolicConfig(this.activity, folicJSON.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PeriodCache.getInstance().refreshCache(this.activity, true);
            EventTracker.logSelectContent(this.activity, "Reminder", "Turn off-folic");
        }
        // Runs for every id, even an unmatched one: the item is shown as off with no description,
        // and every card is rebound.
        item.setDone(false);
        item.setDescription("");
        notifyDataSetChanged();
    }

    private static class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        ReminderViewHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return this.parentLayout;
        }
    }
}
