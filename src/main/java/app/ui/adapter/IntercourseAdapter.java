/*
 * Shows a list of intercourse entries for an edit dialog, one card per entry, plus a spacer row,
 * all driven by a list of maps whose "type" key picks the row kind. Every row is built from the
 * same card container, and binding inflates a fresh child layout into it each time. Taps on time,
 * delete, masturbation, protection and orgasm controls write straight into the row's
 * IntercourseItem and then redraw that card's controls. A time tap records the item and its label
 * in adapter fields, and the picker's callback later reads them through onTimeSelected.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup.TypefaceCache;
import app.dialog.TimePickerDialog;
import app.feedback.util.ScreenUtils;
import app.ui.theme.SwitchResources;

import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.dialog.activity.EntryIntercourseEditDialogActivity;
import lanbevo.getpregnant.getbaby.flo.model.IntercourseItem;
import lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation.EntryItemView;

public class IntercourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the Context for inflating, resources, screen metrics, analytics and dialogs.
     */
    private EntryIntercourseEditDialogActivity activity;
    /**
     * Holds the caller's own list, not a copy, so a delete here also removes the entry from the
     * list the caller holds. Each map needs an Integer under "type", and type 1 maps also need an
     * IntercourseItem under "model".
     */
    private ArrayList<HashMap<String, Object>> items;
    private OnItemRemovedListener removeListener;
    /**
     * Read once from settings in the constructor; it picks the card layout, the spacer height and
     * whether the protection buttons or a plain switch are shown.
     */
    private boolean useAltLayout;

    /**
     * Set when a time row is tapped, and read later when the picker reports a time; a later tap on
     * another card replaces both fields.
     */
    private IntercourseItem selectedItem;
    private TextView selectedTimeView;

    public IntercourseAdapter(EntryIntercourseEditDialogActivity activity, ArrayList<HashMap<String, Object>> items, OnItemRemovedListener removeListener) {
        this.activity = activity;
        this.items = items;
        this.removeListener = removeListener;
        useAltLayout = SettingsUtils.isDetailedSex(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The cast unboxes the stored value, so a map without an Integer "type" throws here.
        HashMap<String, Object> map = items.get(position);
        return (int) map.get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only types 0 and 1 are bound; a row of any other type keeps whatever its reused holder
        // showed before.
        switch (getItemViewType(position)) {
            case 0:
                bindSpaceView(((IntercourseViewHolder) holder));
                break;
            case 1:
                bindIntercourseView(((IntercourseViewHolder) holder), (IntercourseItem) items.get(position).get("model"), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds use the same container, because the bind methods swap in the real
        // content.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_base_cardview, null);
        return new IntercourseViewHolder(view);
    }

    private ViewGroup.LayoutParams createItemLayoutParams() {
        // Cards take the full screen width in pixels and wrap their height.
        return new ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setItems(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
        // Replaces the whole list and rebinds every row. Any pending time selection still points
        // at an item from the old list.
        notifyDataSetChanged();
    }

    public void onTimeSelected(int hour, int minute) {
        // time is stored as hour * 100 + minute
        if (this.selectedItem != null) {
            // Uses the same encoding that bindIntercourseView decodes: 9:30 is stored as 930.
            this.selectedItem.setTime(hour * 100 + minute);
        }
        if (this.selectedTimeView != null) {
            // Updates the label directly, without a rebind, so the card shows the new time right
            // away.
            selectedTimeView.setText(DateHelper.formatClockTime(activity, hour, minute));
        }
    }

    private static class IntercourseViewHolder extends RecyclerView.ViewHolder {
        //root
        LinearLayout parentLayout;

        /**
         * Only the root container is looked up. Each bind clears it and adds a newly inflated
         * card.
         */
        IntercourseViewHolder(View view) {
            super(view);

            parentLayout = view.findViewById(R.id.parent);
        }
    }

    private void bindSpaceView(IntercourseViewHolder holder) {
        try {
            // The spacer fills the screen height left after the status bar, 56 dp and a block
            // scaled by ff. With the alt layout that block is ff*(50+435+10) = 495*ff dp, and
            // otherwise 350*ff dp. When the integer resource is 360, ff is 1.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_entry_dialog_intercourse_space, null);
            View convertChild = convertView.findViewById(R.id.v_space);
            float ff = activity.getResources().getInteger(R.integer.integer_1) / 360.0F;
            convertChild.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(activity),
                    ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity) - ScreenUtils.dpToPx(activity, 56)
                            - ScreenUtils.dpToPx(activity, ff * (50 + (useAltLayout ? 435 : 290) + 10))));

            convertView.setLayoutParams(createItemLayoutParams());

            // Clearing first stops a reused holder from showing its old card and the new one
            // together.
            holder.parentLayout.removeAllViews();
            holder.parentLayout.addView(convertView);
        } catch (Exception e) {
            // Any failure while building the row is only printed, which leaves the container as it
            // was.
            e.printStackTrace();
        }
    }

    private void bindIntercourseView(IntercourseViewHolder holder, IntercourseItem item, int position) {
        try {
            int s_1 = R.layout.item_entry_dialog_intercourse_s;
            int p_1 = R.layout.item_entry_dialog_intercourse;
            int p_2 = R.layout.item_entry_dialog_intercourse2;

            int layoutId;

            // The screen height is turned into dp so that the 700 threshold does not depend on
            // pixel density.
            int height_dp = ScreenUtils.pxToDp(activity, ScreenUtils.getScreenHeight(activity));
            if (height_dp < 700) {
                layoutId = s_1;
            } else {
                layoutId = p_1;
            }
            // The check below overrides the height choice, so without the alt layout p_2 is used
            // on every screen size.
            if (!useAltLayout) {
                layoutId = p_2;
            }

            View convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            convertView.setLayoutParams(createItemLayoutParams());

            LinearLayout ll_bg = convertView.findViewById(R.id.ll_bg);
            ll_bg.setBackgroundResource(R.drawable.shape_bg_item_dialog_intercourse);

            final TextView tvTip_1 = convertView.findViewById(R.id.tv_tip1);
            final TextView tvTip_2 = convertView.findViewById(R.id.tv_tip2);
            final TextView tvTip_3 = convertView.findViewById(R.id.tv_tip3);
            final TextView tvTip_4 = convertView.findViewById(R.id.tv_tip4);

            tvTip_1.setTextColor(SwitchResources.getWhiteGrayColor(activity));
            tvTip_2.setTextColor(SwitchResources.getWhiteGrayColor(activity));
            tvTip_4.setTextColor(SwitchResources.getWhiteGrayColor(activity));
            if (useAltLayout) {
                tvTip_3.setTextColor(SwitchResources.getWhiteGrayColor(activity));
            }

            final TextView timesText = convertView.findViewById(R.id.tv_times);
            // One entry is taken off the list size before counting. With four entries, total is 3
            // and the label reads "1/3", "2/3" and so on; when total is exactly 1, a fixed string
            // is shown instead of "1/1".
            int total = getItems().size() - 1;
            if (total == 1) {
                timesText.setText(activity.getString(R.string.notelist_intercourse));
            } else {
                timesText.setText(activity.getString(R.string.x_time, (position + 1) + "/" + total));
            }

            final TextView timeText = convertView.findViewById(R.id.tv_time);
            timeText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
            // A time of -1 means no time set. Any other value is split as hour*100+minute, so 2145
            // shows as 21:45.
            if (item.getTime() == -1) {
                timeText.setText("--:--");
            } else {
                timeText.setText(DateHelper.formatClockTime(activity, item.getTime() / 100, item.getTime() % 100));
            }
            convertView.findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-time");
                    int hour;
                    int minute;
                    // The picker opens at the stored time, or at 22:00 when none is set.
                    if (item.getTime() != -1) {
                        hour = item.getTime() / 100;
                        minute = item.getTime() % 100;
                    } else {
                        hour = 22;
                        minute = 0;
                    }
                    // These two fields are the only link between this card and the picker
                    // callback, so they must be set before the dialog can report back.
                    selectedItem = item;
                    selectedTimeView = timeText;
                    TimePickerDialog dialog = new TimePickerDialog(activity, hour, minute, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(int hour, int minute) {
                            // Sends the picked time into the adapter method, which reads
                            // selectedItem and selectedTimeView rather than this card's variables.
                            onTimeSelected(hour, minute);
                        }
                    });
                    dialog.setTitleText(activity.getString(R.string.log_weight_time));
                    dialog.show();
                }
            });


            // delete
            ImageView deleteImage = convertView.findViewById(R.id.iv_delete);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-delete");
                    // The position is read at click time, not taken from the bind argument,
                    // because earlier deletes shift later rows. NO_POSITION means the holder is no
                    // longer bound to a row, so nothing is removed.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    items.remove(currentPosition);
                    notifyItemRemoved(currentPosition);

                    // Every row is rebound, not only the rows after the gap, so each "x/total"
                    // label is rebuilt from the new size.
                    notifyItemRangeChanged(0, getItemCount());
                    // The listener gets the new size minus one, the same count used for the total
                    // label; with three entries left it receives 2.
                    removeListener.onItemRemoved(items.size() - 1);
                }
            });

            ImageView masturbationImage = convertView.findViewById(R.id.masturbation_sc);
            final View unprotectedLayout = convertView.findViewById(R.id.unprotected_layout);
            final EntryItemView unprotectedItem = convertView.findViewById(R.id.unprotected_item);
            final TextView unprotectedText = convertView.findViewById(R.id.unprotected_text);

            final View protectedLayout = convertView.findViewById(R.id.protected_layout);
            final EntryItemView protectedItem = convertView.findViewById(R.id.protected_item);
            final TextView protectedText = convertView.findViewById(R.id.protected_text);

            final View futureLayout = convertView.findViewById(R.id.pill_layout);
            final EntryItemView futureItem = convertView.findViewById(R.id.pill_item);
            final TextView futureText = convertView.findViewById(R.id.pill_text);
            // With the alt layout the masturbation row is a switch that also enables or disables
            // the three protection buttons; otherwise only the switch icon follows the flag.
            if (useAltLayout) {
                updateSexButtons(masturbationImage, protectedLayout, protectedItem, protectedText, unprotectedLayout, unprotectedItem, unprotectedText,
                        futureLayout, futureItem, futureText, false, false, false, item);
            } else {
                masturbationImage.setImageResource(item.isMasturbation() ? R.drawable.icon_switch_on : SwitchResources.getSwitchOffIcon(activity));
            }

            View masturbationLayout = convertView.findViewById(R.id.masturbation_layout);
            masturbationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped before redraw, so the redraw sees the new value. Turning
                    // it on clears the condom and pill values inside updateSexButtons, and turning
                    // it off again does not restore them.
                    item.setMasturbation(!item.isMasturbation());
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-masturbation");
                    if (useAltLayout) {
                        updateSexButtons(masturbationImage, protectedLayout, protectedItem, protectedText, unprotectedLayout, unprotectedItem, unprotectedText,
                                futureLayout, futureItem, futureText, false, false, false, item);
                    } else {
                        masturbationImage.setImageResource(item.isMasturbation() ? R.drawable.icon_switch_on : SwitchResources.getSwitchOffIcon(activity));
                    }
                }
            });

            final View orgasmNoLayout = convertView.findViewById(R.id.orgasm_no_layout);
            final EntryItemView orgasmNoItem = convertView.findViewById(R.id.orgasm_no_item);
            final TextView orgasmNoText = convertView.findViewById(R.id.orgasm_no_text);

            final View orgasmYesLayout = convertView.findViewById(R.id.orgasm_yes_layout);
            final EntryItemView orgasmYesItem = convertView.findViewById(R.id.orgasm_yes_item);
            final TextView orgasmYesText = convertView.findViewById(R.id.orgasm_yes_text);
            // The initial draw passes false for both "just tapped" flags; only a click handler
            // passes true for the button it belongs to.
            updateOrgasmButtons(orgasmNoLayout, orgasmNoItem, orgasmNoText, orgasmYesLayout,
                    orgasmYesItem, orgasmYesText, false, false, item);

            holder.parentLayout.removeAllViews();
            holder.parentLayout.addView(convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the masturbation switch and the three protection buttons from the item's state, and
     * re-registers click handlers that change the item and call this method again. Each of the
     * three trailing booleans marks the button just tapped and is handed to that button's setState
     * as its last argument.
     */
    private void updateSexButtons(ImageView masturbationImage, View protectedLayout, EntryItemView protectedItem, TextView protectedText, View unprotectedLayout, EntryItemView unprotectedItem, TextView unprotectedText,
                                  View futureLayout, EntryItemView futureItem, TextView futureText, boolean unprotectedSelected, boolean protectedSelected, boolean futureSelected, IntercourseItem item) {
        // Masturbation wins over the other fields: condom goes back to -1 (none chosen) and
        // pill-after to false, so a saved item can never hold both.
        if (item.isMasturbation()) {
            item.setCondom(-1);
            item.setPillAfter(false);

            masturbationImage.setImageResource(R.drawable.icon_switch_on);

            // Half alpha, light type and cleared listeners show the three buttons as disabled and
            // stop taps reaching them until the switch is off.
            protectedText.setAlpha(0.5f);
            unprotectedText.setAlpha(0.5f);
            futureText.setAlpha(0.5f);

            unprotectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
            unprotectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
            protectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
            protectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
            futureText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
            futureText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
            unprotectedLayout.setOnClickListener(null);
            // The two booleans before the last argument are false here, while the enabled branch
            // below passes the item's checked value and true.
            unprotectedItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_unprotected, R.drawable.ic_entry_sex_unprotected, R.drawable.ic_circle_check_entry, false, false, unprotectedSelected);
            protectedLayout.setOnClickListener(null);
            protectedItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_protected, R.drawable.ic_entry_sex_protected, R.drawable.ic_circle_check_entry, false, false, protectedSelected);
            futureLayout.setOnClickListener(null);
            futureItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_pill, R.drawable.ic_entry_sex_pill, R.drawable.ic_circle_check_entry, false, false, futureSelected);
        } else {
            masturbationImage.setImageResource(SwitchResources.getSwitchOffIcon(activity));

            protectedText.setAlpha(1f);
            unprotectedText.setAlpha(1f);
            futureText.setAlpha(1f);

            // Condom is three-valued: 0 means none used, 1 means used, and -1 or any other value
            // means nothing chosen, which draws both options unselected.
            switch (item.getCondom()) {
                case 0: // no condom
                    unprotectedText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                    unprotectedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
                    protectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                    protectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
                    break;
                case 1: // condom
                    unprotectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                    unprotectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
                    protectedText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                    protectedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
                    break;
                case -1:
                default:
                    unprotectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                    unprotectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
                    protectedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                    protectedText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
                    break;
            }
            if (item.isPillAfter()) {
                futureText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                futureText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
            } else {
                futureText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                futureText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
            }

            // Each call sets new listeners that replace the previous ones, so the handlers always
            // capture the current views and item.
            unprotectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-condom_no");
                    // Tapping the chosen option again clears it to -1, while tapping the other one
                    // switches to it. From 1, a tap here gives 0; from 0, it gives -1.
                    item.setCondom(item.getCondom() == 0 ? -1 : 0);
                    updateSexButtons(masturbationImage, protectedLayout, protectedItem, protectedText, unprotectedLayout, unprotectedItem, unprotectedText,
                            futureLayout, futureItem, futureText, true, false, false, item);
                }
            });
            // Checked only when condom is 0, which keeps the two condom buttons mutually
            // exclusive.
            unprotectedItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_unprotected, R.drawable.ic_entry_sex_unprotected, R.drawable.ic_circle_check_entry, item.getCondom() == 0, true, unprotectedSelected);
            protectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-condom_yes");
                    item.setCondom(item.getCondom() == 1 ? -1 : 1);
                    updateSexButtons(masturbationImage, protectedLayout, protectedItem, protectedText, unprotectedLayout, unprotectedItem, unprotectedText,
                            futureLayout, futureItem, futureText, false, true, false, item);
                }
            });
            protectedItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_protected, R.drawable.ic_entry_sex_protected, R.drawable.ic_circle_check_entry, item.getCondom() == 1, true, protectedSelected);
            futureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-pill_after");
                    // Pill-after is a plain toggle, separate from the condom choice.
                    item.setPillAfter(!item.isPillAfter());
                    updateSexButtons(masturbationImage, protectedLayout, protectedItem, protectedText, unprotectedLayout, unprotectedItem, unprotectedText,
                            futureLayout, futureItem, futureText, false, false, true, item);
                }
            });
            futureItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_pill, R.drawable.ic_entry_sex_pill, R.drawable.ic_circle_check_entry, item.isPillAfter(), true, futureSelected);
        }
    }

    /**
     * Redraws the two orgasm buttons and their labels from item.getOrgasm() and sets handlers that
     * change the value and call this method again. The value is 1 for the "no" button, 2 for the
     * "yes" button and 0 for neither.
     */
    private void updateOrgasmButtons(View orgasmNoLayout, EntryItemView orgasmNoItem, TextView orgasmNoText, View orgasmYesLayout, EntryItemView orgasmYesItem, TextView orgasmYesText,
                                     boolean noSelected, boolean yesSelected, IntercourseItem item) {
        orgasmNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-org_no");
                // Tapping "no" while it is chosen clears the value to 0; from 0 or 2 it sets 1. So
                // a value of 2 becomes 1 after a "no" tap.
                item.setOrgasm(item.getOrgasm() == 1 ? 0 : 1);
                updateOrgasmButtons(orgasmNoLayout, orgasmNoItem, orgasmNoText, orgasmYesLayout, orgasmYesItem, orgasmYesText, true, false, item);
            }
        });
        orgasmYesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(activity, "EntryDialogIntercourseAdapter", "click-org_yes");
                // Same rule for "yes": from 2 it goes to 0, and from 0 or 1 it goes to 2.
                item.setOrgasm(item.getOrgasm() == 2 ? 0 : 2);
                updateOrgasmButtons(orgasmNoLayout, orgasmNoItem, orgasmNoText, orgasmYesLayout, orgasmYesItem, orgasmYesText, false, true, item);
            }
        });
        // At most one button can show as checked, because each one compares the single orgasm
        // value with its own code.
        orgasmNoItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_orgasm_off, R.drawable.ic_entry_sex_orgasm_off, R.drawable.ic_circle_check_entry, item.getOrgasm() == 1, true, noSelected);
        if (item.getOrgasm() == 1) {
            orgasmNoText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
            orgasmNoText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
        } else {
            orgasmNoText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
            orgasmNoText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
        }
        orgasmYesItem.setState(activity.getResources().getColor(R.color.npc_entry_text_sex_on), R.drawable.shape_round_sex_on, 0, R.drawable.ic_entry_sex_orgasm_on, R.drawable.ic_entry_sex_orgasm_on, R.drawable.ic_circle_check_entry, item.getOrgasm() == 2, true, yesSelected);
        if (item.getOrgasm() == 2) {
            orgasmYesText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
            orgasmYesText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
        } else {
            orgasmYesText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
            orgasmYesText.setTextColor(SwitchResources.getEntryTextOffColor(activity));
        }
    }

    /**
     * Returns the live list, the same one this adapter changes on delete.
     */
    public ArrayList<HashMap<String, Object>> getItems() {
        return items;
    }

    public interface OnItemRemovedListener {
        /**
         * Called after a row is deleted, with the remaining list size minus one.
         */
        void onItemRemoved(int position);
    }

}
