package lanbevo.getpregnant.getbaby.flo.view.calendar.edit;

/**
 * How one DayView of the period-edit calendar shows its day: day of month (0 for an empty
 * slot), whether it shows the check ring, can be tapped, is today, is drawn large, or is faded.
 */
public class IntercourseChartData {
    public int day;
    public boolean marked;
    public boolean enabled;
    public boolean highlighted;
    public boolean emphasized;
    public boolean dimmed;
}
