/*
 * Drives a RecyclerView of report cards built from a list of maps, where each map's "type" entry
 * picks a status card (0), a period card (1) or a spacer (2). Every row uses the same card layout,
 * whose "parent" LinearLayout is emptied and refilled on each bind, so the inner views are rebuilt
 * each time rather than reused. Period cards read "period" and "index" from the map and, on tap,
 * open an edit dialog for that index in the stored period list. The dialogs' callbacks reach the
 * owner through PeriodChangeListener. The average cycle length used to draw every period bar is
 * computed once, in the constructor, from the stored non-pregnancy periods.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Callback;
import app.dialog.PeriodEditDialog;
import app.dialog.PregnancyEditDialog;
import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.report.PeriodChartActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy.PregnancyActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.LogItemPeriodView;

public class PeriodChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PeriodChartActivity activity;
    /**
     * Set only in the constructor, so edits to the stored periods made later do not change the
     * value this adapter passes to LogItemPeriodView.
     */
    private int cycleLength;
    private PeriodChangeListener listener;
    /**
     * Held by reference and read live by getItemCount and getItemViewType, so whoever changes the
     * list must notify the adapter afterwards.
     */
    private ArrayList<HashMap<String, Object>> periods;

    /**
     * Wraps the shared card layout; its "parent" container is the only view that onBindViewHolder
     * fills.
     */
    public static class ParentViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        ParentViewHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return this.parentLayout;
        }
    }

    /**
     * Fired from both edit dialogs' Callback after a period or pregnancy edit; nothing else in
     * this adapter calls it, and a null listener is simply skipped.
     */
    public interface PeriodChangeListener {
        void onChanged();
    }

    public PeriodChartAdapter(PeriodChartActivity activity, ArrayList<HashMap<String, Object>> periodList) {
        this.activity = activity;
        // computeAverageCycle reads the periods held by PeriodSettings, not periodList, so the two
        // sources can differ.
        this.cycleLength = computeAverageCycle(activity);
        this.periods = periodList;
    }

    public void setListener(PeriodChangeListener listener) {
        this.listener = listener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        HashMap<String, Object> elm = this.periods.get(position);
        // Each map must hold an Integer under "type"; a missing entry fails on unboxing with a
        // NullPointerException.
        return ((Integer) elm.get("type")).intValue();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, which is why each
        // content builder sets its own full-screen width.
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.layout_base_cardview, (ViewGroup) null);
        return new ParentViewHolder(itemView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout linearLayout = ((ParentViewHolder) holder).getParentLayout();
        if (linearLayout != null) {
            // Holders are recycled, so the old row's content must be removed first or a rebound
            // card would show both rows stacked.
            linearLayout.removeAllViews();
            int viewType = getItemViewType(position);
            // The builders return null when anything throws, and unknown types fall to default; in
            // both cases the card is left empty instead of failing the bind.
            switch (viewType) {
                case 0:
                    View view2 = createStatusView();
                    if (view2 != null) {
                        linearLayout.addView(view2);
                        return;
                    }
                    return;
                case 1:
                    View view3 = createPeriodView(this.periods.get(position));
                    if (view3 != null) {
                        linearLayout.addView(view3);
                        return;
                    }
                    return;
                case 2:
                    View view4 = createSpaceView();
                    if (view4 != null) {
                        linearLayout.addView(view4);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds one period row: an optional year header, a date range, and a LogItemPeriodView whose
     * tap opens the matching editor.
     */
    private View createPeriodView(final HashMap<String, Object> elm) {
        try {
            View parent = LayoutInflater.from(this.activity).inflate(R.layout.item_report_period, (ViewGroup) null);
            // -2 is WRAP_CONTENT, so the row takes the screen width and its natural height.
            parent.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            ImageView divider = parent.findViewById(R.id.iv_divider);
            TextView tv_year = parent.findViewById(R.id.tv_year);
            TextView tv_date_important = parent.findViewById(R.id.tv_date1);
            TextView tv_date2 = parent.findViewById(R.id.tv_date2);
            final LinearLayout ll_menses = parent.findViewById(R.id.ll_menses);
            PeriodCompat periodFirst = null;
            // periodFirst is element 0 of the stored list; later it decides whether this row gets
            // the pregnancy menu instead of an edit dialog.
            if (PeriodSettings.getInstance().getAllPeriods((Context) this.activity).size() > 0) {
                periodFirst = PeriodSettings.getInstance().getAllPeriods((Context) this.activity).get(0);
            }
            final PeriodCompat period = (PeriodCompat) elm.get("period");
            // index is the row's position in the stored period list; it is passed to the dialogs,
            // and 0 marks the current cycle.
            final int index = ((Integer) elm.get("index")).intValue();
            // Locked periods get a visible divider and year label (0 is VISIBLE); all other rows
            // hide both (8 is GONE).
            if (period.isLocked()) {
                divider.setVisibility(0);
                tv_year.setVisibility(0);
                tv_year.setText(LocalizedTimeText.formatLongNumber(this.activity.locale, period.getDbStartYear()));
            } else {
                divider.setVisibility(8);
                tv_year.setVisibility(8);
            }
            String dateRange;
            // A pregnancy runs to the cycle end and carries the pregnancy label, while a normal
            // period runs only to the end of its bleeding days.
            if (period.isPregnancy()) {
                dateRange = DateHelper.formatShortDate(this.activity, period.getStart(), this.activity.locale) + " - " + DateHelper.formatShortDate(this.activity, period.getCycleEnd(), this.activity.locale) + " " + this.activity.getString(R.string.pregnancy);
            } else {
                dateRange = DateHelper.formatShortDate(this.activity, period.getStart(), this.activity.locale) + " - " + DateHelper.formatShortDate(this.activity, period.getPeriodEnd(), this.activity.locale);
            }
            // Only index 0 uses the highlighted text view, with the current-cycle label in front;
            // every other row shows the plain range in the second view.
            if (index == 0) {
                tv_date_important.setVisibility(0);
                tv_date2.setVisibility(8);
                tv_date_important.setText(this.activity.getString(R.string.current_cycle) + ": " + dateRange);
            } else {
                tv_date_important.setVisibility(8);
                tv_date2.setVisibility(0);
                tv_date2.setText(dateRange);
            }
            ll_menses.removeAllViews();
            LogItemPeriodView print1 = new LogItemPeriodView(this.activity, period, this.cycleLength);
            // The regular editor is used unless all three hold: a stored first period exists, this
            // row starts on the same day, and pregnancy mode is on. In that one case a tap opens
            // the pregnancy settings menu instead.
            if (periodFirst == null || periodFirst.getStart() != period.getStart() || !SettingsUtils.isPregnancyMode(this.activity)) {
                print1.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        // The period list is read again at click time; when it is empty the tap
                        // does nothing, and otherwise the dialog gets the whole list plus this
                        // row's index.
                        if (PeriodSettings.getInstance().getAllPeriods((Context) PeriodChartAdapter.this.activity).size() > 0) {
                            if (period.isPregnancy()) {
                                PregnancyEditDialog dialog = new PregnancyEditDialog(PeriodChartAdapter.this.activity, PeriodSettings.getInstance().getAllPeriods((Context) PeriodChartAdapter.this.activity), index);
                                dialog.setChangeListener(new Callback() {
                                    @Override // app.dialog.Callback
                                    public void onAction() {
                                        if (PeriodChartAdapter.this.listener != null) {
                                            PeriodChartAdapter.this.listener.onChanged();
                                        }
                                    }
                                });
                                dialog.show();
                                return;
                            }
                            PeriodEditDialog dialog2 = new PeriodEditDialog(PeriodChartAdapter.this.activity, PeriodSettings.getInstance().getAllPeriods((Context) PeriodChartAdapter.this.activity), index);
                            // Only the period dialog is barred from closing on an outside touch;
                            // the pregnancy dialog keeps its default.
                            dialog2.setCanceledOnTouchOutside(false);
                            dialog2.setChangeListener(new Callback() {
                                @Override // app.dialog.Callback
                                public void onAction() {
                                    if (PeriodChartAdapter.this.listener != null) {
                                        PeriodChartAdapter.this.listener.onChanged();
                                    }
                                }
                            });
                            dialog2.show();
                        }
                    }
                });
            } else {
                print1.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        // The busy flag stops a second menu from opening on repeated taps;
                        // showEditDialog clears it on an item choice or on cancel.
                        if (!PeriodChartAdapter.this.activity.busy) {
                            PeriodChartAdapter.this.activity.busy = true;
                            PeriodChartAdapter.this.showEditDialog();
                        }
                    }
                });
            }
            ll_menses.addView(print1);
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the summary card with the predicted cycle length, computed for a fresh PeriodCompat,
     * and the average period length. Each number is formatted for the activity's locale with a day
     * unit chosen by its count. Each unit string is written to two views. This card does not use
     * the cycleLength field.
     */
    private View createStatusView() {
        try {
            View parent = LayoutInflater.from(this.activity).inflate(R.layout.item_report_status, (ViewGroup) null);
            parent.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            TextView cycleLength = parent.findViewById(R.id.cycle_length_value);
            TextView cycleLength_unit = parent.findViewById(R.id.cycle_length_unit);
            TextView cycleLength_unit_temp = parent.findViewById(R.id.cycle_length_unit_temp);
            TextView menses_length = parent.findViewById(R.id.menses_length_value);
            TextView menses_length_unit = parent.findViewById(R.id.menses_length_unit);
            TextView menses_length_unit_temp = parent.findViewById(R.id.menses_length_unit_temp);
            int cycle = PeriodCalculator.predictCycleLength(this.activity, new PeriodCompat());
            int menses = PeriodCalculator.getAveragePeriodLength(this.activity);
            String cycleUnitStr = LocalizedTimeText.getDayUnit(cycle, this.activity);
            String mensesUnitStr = LocalizedTimeText.getDayUnit(menses, this.activity);
            cycleLength.setText(LocalizedTimeText.formatNumber(this.activity.locale, cycle));
            cycleLength_unit.setText(cycleUnitStr);
            cycleLength_unit_temp.setText(cycleUnitStr);
            menses_length.setText(LocalizedTimeText.formatNumber(this.activity.locale, menses));
            menses_length_unit.setText(mensesUnitStr);
            menses_length_unit_temp.setText(mensesUnitStr);
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.periods.size();
    }

    /**
     * Shows a one-item menu; choosing it starts PregnancyActivity, and the result returns to the
     * activity under request code 2.
     */
    private void showEditDialog() {
        ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this.activity);
        builder.setItems(new String[]{this.activity.getString(R.string.edit)}, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before which is checked, so any choice, like a cancel, releases the busy
                // guard.
                PeriodChartAdapter.this.activity.busy = false;
                if (which == 0) {
                    Intent intent = new Intent(PeriodChartAdapter.this.activity, PregnancyActivity.class);
                    PeriodChartAdapter.this.activity.startActivityForResult(intent, 2);
                    dialog.dismiss();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialog) {
                PeriodChartAdapter.this.activity.busy = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Spacer card with no data, sized like the other cards.
     */
    private View createSpaceView() {
        try {
            View parent = LayoutInflater.from(this.activity).inflate(R.layout.item_home_space, (ViewGroup) null);
            parent.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Averages the cycle lengths of the stored non-pregnancy periods. With none, it returns the
     * saved cycle setting, defaulting to 28; with one, it returns that cycle as is. Otherwise
     * cycles from 15 to 90 days count as normal. For 28, 30 and 100, the single out-of-range 100
     * does not outnumber the two normal cycles, so the result is (28+30)/2 = 29.
     */
    private int computeAverageCycle(Context context) {
        ArrayList<PeriodCompat> ranked = new ArrayList<>();
        for (int i = 0; i < PeriodSettings.getInstance().getAllPeriods(context).size(); i++) {
            if (!PeriodSettings.getInstance().getAllPeriods(context).get(i).isPregnancy()) {
                ranked.add(PeriodSettings.getInstance().getAllPeriods(context).get(i));
            }
        }
        // Only pregnancies, or no periods at all, lead here.
        if (ranked.size() == 0) {
            return SettingsUtils.getCycleLength(context, 28);
        }
        if (ranked.size() == 1) {
            return ranked.get(0).getCycle();
        }
        ArrayList<Integer> cycleLengths = new ArrayList<>();
        double totalCycleLength = 0.0d;
        int periodNumber = 0;
        ArrayList<Integer> normalCycles = new ArrayList<>();
        ArrayList<Integer> outcommingCycles = new ArrayList<>();
        for (int i2 = 0; i2 < ranked.size(); i2++) {
            int cycle = ranked.get(i2).getCycle();
            if (cycle < 15 || cycle > 90) {
                outcommingCycles.add(Integer.valueOf(cycle));
            } else {
                normalCycles.add(Integer.valueOf(cycle));
            }
        }
        // Out-of-range cycles only count when they outnumber the normal ones
        if (outcommingCycles.size() > normalCycles.size()) {
            cycleLengths.addAll(normalCycles);
            cycleLengths.addAll(outcommingCycles);
        } else {
            cycleLengths.addAll(normalCycles);
        }
        Iterator<Integer> it = cycleLengths.iterator();
        while (it.hasNext()) {
            int measuredPeriodLength = it.next().intValue();
            totalCycleLength += measuredPeriodLength;
            periodNumber++;
        }
        // Kept as the result only when no cycle was counted.
        int average = SettingsUtils.getCycleLength(context, 28);
        if (periodNumber > 0) {
            double avage = totalCycleLength / periodNumber;
            try {
                // setScale(0, 4) rounds half up, so 28 and 29 average 28.5 and give 29.
                BigDecimal bd = new BigDecimal(avage);
                average = bd.setScale(0, 4).intValue();
            } catch (ArithmeticException e) {
                e.printStackTrace();
                // Fallback rounding: adding 0.5 and truncating gives the same half-up result for
                // positive averages.
                average = (int) (((float) totalCycleLength / periodNumber) + 0.5f);
            }
        }
        return average;
    }
}
