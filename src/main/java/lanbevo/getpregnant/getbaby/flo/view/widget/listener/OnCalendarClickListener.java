package lanbevo.getpregnant.getbaby.flo.view.widget.listener;

/**
 * Told when a day of the month calendar is tapped or selected; month is zero-based like
 * Calendar.MONTH.
 */
public interface OnCalendarClickListener {
    void onCalendarClick(int year, int month, int day);
}
