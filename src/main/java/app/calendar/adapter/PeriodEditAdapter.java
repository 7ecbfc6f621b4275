/*
 * Month-list adapter for the period editing screen. Each bound row gets a DayEditor for its month,
 * built with both flags false and sharing the day map. Any change redraws every row and has the
 * activity update its done button. The constructor accepts only a PeriodEditActivity, which is why
 * the listeners can cast activity back to it.
 */
package app.calendar.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.DateHelper;

import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayEditor;

public class PeriodEditAdapter extends MonthCalendarAdapter {

    public PeriodEditAdapter(PeriodEditActivity myActivity,
                             boolean showYears,
                             HashMap<Long, NotificationSettings> map) {
        super(myActivity, showYears, map);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int postion) {
        MonthCellHolder holder =  (MonthCellHolder) holders;
        long myTime = monthStartMillis(postion);
        holder.root.setTag(myTime);

        // Both labels are reset first because recycled holders may still show labels from another
        // position.
        holder.topLabel.setVisibility(View.GONE);
        holder.bottomLabel.setVisibility(View.GONE);

        // With year labels on, the first row labels its own month at the top and the following
        // month at the bottom. Later rows label their own month at the bottom, except the last
        // row, which gets none. getItemCount is recomputed on each of these checks.
        if (showYearLabels) {
            if (postion == 0) {
                holder.topLabel.setVisibility(View.VISIBLE);
                holder.topLabel.setText(DateHelper.formatMonthShortOrYear(activity, myTime, activity.locale));
                holder.bottomLabel.setVisibility(View.VISIBLE);
                holder.bottomLabel.setText(DateHelper.formatMonthShortOrYear(activity,
                        DateHelper.startOfNextMonth(myTime), activity.locale));
            } else {
                if (postion != getItemCount() - 1) {
                    holder.bottomLabel.setVisibility(View.VISIBLE);
                    holder.bottomLabel.setText(DateHelper.formatMonthShortOrYear(activity, myTime, activity.locale));
                }
            }

            // The two false values take the editable and singleSelect places, in the order
            // EditCalendarAdapter names them.
            new DayEditor(
                    this,
                    activity,
                    holder.cellContainer,
                    myTime,
                    false,
                    false,
                    dayMap,
                    new DayEditor.CalendarChangeListener() {
                @Override
                public void onChanged() {
                    // Redraws every row, not only the one edited, then lets the activity refresh
                    // its done button.
                    notifyDataSetChanged();
                    ((PeriodEditActivity) activity).setupDoneButton();
                }
            });

        } else {
            // Without year labels each month shows only its own label at the top. The DayEditor
            // setup below matches the other branch.
            holder.topLabel.setVisibility(View.VISIBLE);
            holder.topLabel.setText(DateHelper.formatMonthShortOrYear(activity, myTime, activity.locale));

            new DayEditor(
                    this,
                    activity,
                    holder.cellContainer,
                    myTime,
                    false,
                    false,
                    dayMap,
                    new DayEditor.CalendarChangeListener() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    ((PeriodEditActivity) activity).setupDoneButton();
                }
            });
        }
    }
}
