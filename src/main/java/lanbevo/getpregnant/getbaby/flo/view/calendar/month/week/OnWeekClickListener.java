package lanbevo.getpregnant.getbaby.flo.view.calendar.month.week;

/**
 * Told when a day of a WeekView is tapped; month is zero-based like Calendar.MONTH.
 */
public interface OnWeekClickListener {
    void onDateSelected(int year, int month, int day);
}
