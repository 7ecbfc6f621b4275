/*
 * Month-list adapter that gives each bound row a DayEditor for that month, built with this
 * adapter, the holder's container, the month start and the shared day map. The editable and
 * singleSelect flags go unchanged to every DayEditor, and changes are reported to the caller's
 * listener.
 */
package app.calendar.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.DateHelper;

import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayEditor;

public class EditCalendarAdapter extends MonthCalendarAdapter {

    private boolean editable;
    private boolean singleSelect;
    private DayEditor.CalendarChangeListener editCallback;

    public EditCalendarAdapter(BaseActivity myActivity, boolean editable, boolean singleSelect,
                               HashMap<Long, NotificationSettings> map,
                               DayEditor.CalendarChangeListener callback) {
        // Year labels are switched off here, so showYearLabels is false for this class and binding
        // takes the single-label path.
        super(myActivity, false, map);
        this.editable = editable;
        this.singleSelect = singleSelect;
        this.editCallback = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int postion) {
        MonthCellHolder holder =  (MonthCellHolder) holders;
        long myTime = monthStartMillis(postion);
        // The month start is stored as the row's tag, so code holding the view can find its month.
        holder.root.setTag(myTime);

        // Both labels are hidden first because holders are recycled, and a row may have shown
        // labels for another position.
        holder.topLabel.setVisibility(View.GONE);
        holder.bottomLabel.setVisibility(View.GONE);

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
        } else {
            // Each month shows its own label above its grid.
            holder.topLabel.setVisibility(View.VISIBLE);
            holder.topLabel.setText(DateHelper.formatMonthShortOrYear(activity, myTime, activity.locale));
        }

        // A new DayEditor is made on every bind and is not kept by this adapter. It gets
        // everything it needs from these arguments.
        new DayEditor(
                this,
                activity,
                holder.cellContainer,
                myTime,
                editable,
                singleSelect,
                dayMap,
                editCallback);
    }
}
