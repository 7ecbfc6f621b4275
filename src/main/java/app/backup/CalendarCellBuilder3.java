/*
 * Builds the list of day cells for a calendar view, from the first day of one month to the last
 * day of another, by combining stored periods, projected future periods, a fertile window and
 * saved notes. getCells calls getEstimateCellsMap, which returns estimate cells keyed by ISO date
 * and also fills the static periodDayNumbers map with cycle day numbers. getCells then copies
 * those numbers into the instance field dayNumbers and clears the static map. The code treats the
 * PeriodSettings period list as newest first, with index 0 as the latest period.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class CalendarCellBuilder3 {

	/**
	 * Maps a 1-based day offset from the first day of the month to that day's cycle number;
	 * rebuilt by every getCells call.
	 */
	public HashMap<Integer, Integer> dayNumbers = new HashMap<Integer, Integer>();

	/**
	 * Shared across instances and keyed by formatted date. It is filled by getEstimateCellsMap and
	 * emptied at the end of getCells, so it holds values only between those two steps.
	 */
	private static HashMap<String, Integer> periodDayNumbers = new HashMap<String, Integer>();

	/**
	 * Returns estimate cells keyed by ISO date, in insertion order, for periods that overlap
	 * dateFrom..dateTo, and projects periods forward up to dateTo. A later put for the same date
	 * replaces the earlier cell.
	 */
	private static LinkedHashMap<String, Cell> getEstimateCellsMap(
			Context context, long dateFrom, long dateTo) {

		LinkedHashMap<String, Cell> result = new LinkedHashMap<String, Cell>();
		if (PeriodSettings.getInstance().getAllPeriods(context).size() == 0) {
			return result;
		}

		ArrayList<PeriodCompat> futurePeriods = new ArrayList<PeriodCompat>();
		ArrayList<PeriodCompat> allPeriods = new ArrayList<PeriodCompat>(
				PeriodSettings.getInstance().getAllPeriods(context));

		PeriodCompat lastRealPeriod = PeriodSettings.getInstance().getAllPeriods(context).get(0);
		// number of whole cycles between the last real period and dateTo
		long offsetCycles = 0;
		if (lastRealPeriod.getCycle() != 0) {
			// Counts whole cycles from the latest start to dateTo, e.g. 60 days with a 28-day
			// cycle gives 60/28 = 2. A zero cycle leaves 0, so nothing is projected.
			offsetCycles = (dateTo - lastRealPeriod.getStart()) / (lastRealPeriod.getCycle() * (24 * 60 * 60 * 1000l));

		}

		// append predicted periods in front of the list
		if (!lastRealPeriod.isPregnancy() && offsetCycles > 0) {
			int periodRandom = -PeriodCalculator
					.getAveragePeriodLength(context);
			// Each projection starts one cycle after the current front entry and is inserted at
			// index 0, so the chain moves forward; with a count of two and a 28-day cycle, starts
			// at +28 and +56 are added.
			for (int m = 0; m < offsetCycles; m++) {
				PeriodCompat nextPeriod = new PeriodCompat();
				PeriodCompat lastPeriod = allPeriods.get(0);
				nextPeriod.setStart(DateHelper.shiftDays(lastPeriod.getStart(),
						lastPeriod.getCycle()));
				nextPeriod.setPeriod(periodRandom);
				nextPeriod.setCycle(lastPeriod.getCycle());
				allPeriods.add(0, nextPeriod);
			}
		}

		// Keeps the periods whose bleeding span, from the start to the start plus the absolute
		// period length, overlaps dateFrom..dateTo.
		for (int i = 0, n = allPeriods.size(); i < n; i++) {
			long periodStart = allPeriods.get(i).getStart();
			long periodEnd = DateHelper.shiftDays(periodStart, Math.abs(allPeriods.get(i)
					.getPeriodOrZero(true)));
			if (periodEnd >= dateFrom && periodStart <= dateTo) {
				futurePeriods.add(allPeriods.get(i));
			}
		}

		for (int i = 0; i < futurePeriods.size(); i++) {
			Cell futureCell = new Cell();
			futureCell.getNote().setDate(futurePeriods.get(i).getStart());
			futureCell.getNote().setUid(SettingsUtils.getUid(context));
			futureCell.setFuture(true);
			futureCell.setBlocked(true);
			// A one-day period gets its end marker on this first cell, because the loop below adds
			// no further days.
			if (Math.abs(futurePeriods.get(i).getPeriodOrZero(true)) == 1) {
				futureCell.setPast(true);
			}

			futureCell.setPregnancy(futurePeriods.get(i).isPregnancy());

			boolean predicted = false;
			// Only periods that start after the latest real period count as predicted, and that
			// flag is carried to all of their cells.
			if (futurePeriods.get(i).getStart() > lastRealPeriod.getStart()) {
				futureCell.setPredicted(true);
				predicted = true;
			}

			int days = Math.abs(futurePeriods.get(i).getPeriodOrZero(true));
			if (futurePeriods.get(i).isPregnancy()) {
				days = Math.min(days, futurePeriods.get(i).getCycle());
			}

			result.put(
					DateHelper.formatIsoDate(futurePeriods.get(i).getStart()),
					futureCell);
			// Adds cells for days 2 through days of the period. With days = 5, j runs 0..3 for
			// start+1..start+4, and the last one, where j == 3 == days - 2, gets the end marker.
			for (int j = 0; j < days - 1; j++) {
				Cell nextDayCell = new Cell();

				nextDayCell.setFuture(true);
				nextDayCell.setPredicted(predicted);
				nextDayCell.setPregnancy(futurePeriods.get(i).isPregnancy());
				long next = DateHelper.shiftDays(futurePeriods.get(i)
						.getStart(), j + 1);
				if (j == days - 2) {
					nextDayCell.setPast(true);
					if (futurePeriods.get(i).isPregnancy()
							&& futurePeriods.get(i).getCycle() <= days) {
						nextDayCell.setCycleEnd(true);
					}
				}
				nextDayCell.getNote().setDate(next);
				nextDayCell.getNote().setUid(SettingsUtils.getUid(context));
				result.put(DateHelper.formatIsoDate(next), nextDayCell);
			}

			// remember the cycle day number of every day in the range
			long cycleStart = futurePeriods.get(i).getStart();
			long cycleEnd = DateHelper.shiftDays(cycleStart, futurePeriods.get(i).getCycle());
			dateFrom = dateFrom - (24 * 60 * 60 * 1000l * 5);
			if ((cycleEnd >= dateFrom) && (cycleStart <= dateTo)) {
				int firstDay = cycleStart <= dateFrom ? DateHelper.daysBetween(cycleStart, dateFrom)
						: 0;
				int lastDay = futurePeriods.get(i).getCycle();
				if (cycleEnd > dateTo) {
					lastDay = DateHelper.daysBetween(cycleStart, dateTo) + 1;
				}

				for (int j = firstDay; j < lastDay; j++) {
					long next = DateHelper.shiftDays(futurePeriods.get(i)
							.getStart(), j);
					if (next >= dateFrom && next <= dateTo) {
						String key = DateHelper.formatDateAfterDays(
								futurePeriods.get(i).getStart(), j);
						// The first writer wins, so when two periods cover a date, the one met
						// earlier in futurePeriods keeps its number. Values are j + 1, so the
						// start day is day 1.
						if (!periodDayNumbers.containsKey(key)) {
							periodDayNumbers.put(key, j + 1);
						}
					}
				}
			}

			// mark the fertile window around the expected ovulation day
			if (!futurePeriods.get(i).isPregnancy()) {
				// Marks eight days, from start + fdiff + 3 down to start + fdiff - 4, where fdiff
				// is the cycle length minus the period offset. E.g. cycle 28, offset 14, period 5:
				// fdiff = 14, and the days run from start+17 (j = 0) to start+10 (j = 7). Then j =
				// 3 is start+14, sp = max(0, 4 - 14) = 0 and bw = min(7, 14 - 5 + 3) = 7.
				int rand = SettingsUtils.getOvulationLength(context);
				int fo = futurePeriods.get(i).getCycle();
				int nm = Math.abs(futurePeriods.get(i).getPeriodOrZero(true));
				int fdiff = fo - rand;
				// Skipped for cycles under 21 days, or when fdiff falls inside the period.
				if (fo >= 21 && fdiff >= nm) {
					for (int j = 0; j < 8; j++) {
						long next = DateHelper.shiftDays(futurePeriods.get(i)
								.getStart(), fdiff + 3 - j);
						if (next > futurePeriods.get(i).getPeriodEnd()
								&& next <= futurePeriods.get(i).getCycleEnd()) {
							Cell nextDayCell;
							// An existing cell for that date is updated in place, so period flags
							// set above are kept.
							if (result.containsKey(DateHelper.formatIsoDate(next))) {
								nextDayCell = result.get(DateHelper.formatIsoDate(next));
							} else {
								nextDayCell = new Cell();
								nextDayCell.getNote().setDate(next);
								nextDayCell.getNote().setUid(SettingsUtils.getUid(context));
								nextDayCell.setPregnancy(futurePeriods.get(i).isPregnancy());
								if (futurePeriods.get(i).getCycleEnd() == next) {
									nextDayCell.setCycleEnd(true);
								}
								nextDayCell.setPredicted(predicted);
							}

							int sp = Math.max(0, 4 - rand);
							if (j == sp) {
								nextDayCell.setSpotting(true);
								nextDayCell.setFertile(true);
							}
							int bw = Math.min(7, fdiff - nm + 3);
							if (j == bw) {
								nextDayCell.setOvulationDay(true);
								nextDayCell.setFertile(true);
							}

							// j == 3 is the day fdiff after the start, and it is always stored.
							// The other days are stored only up to bw, and days before it (j < 3)
							// get different flags from those after it.
							if (j == 3) {
								nextDayCell.setOvulation(true);
								nextDayCell.setCycleDay(3);
								result.put(DateHelper.formatIsoDate(next),
										nextDayCell);
							} else {
								if (j <= bw) {
									if (j < 3) {
										nextDayCell.setIntercourse(true);
									} else {
										nextDayCell.setHasNote(true);
									}
									nextDayCell.setFertile(true);
									if (j == 2) {
										nextDayCell.setCycleDay(3);
									} else {
										nextDayCell.setCycleDay(2);
									}
									result.put(DateHelper.formatIsoDate(next),
											nextDayCell);
								}
							}
						}
					}
				}
			}

		}
		return result;
	}

	/**
	 * Returns one cell per day, in date order, from the first day of monthTimestamp's month
	 * through the last day of yearTimestamp's month. As a side effect it rebuilds dayNumbers and
	 * empties periodDayNumbers.
	 */
	public  ArrayList<Cell> getCells(Context context, long monthTimestamp, long yearTimestamp) {
		Calendar thisMonth = Calendar.getInstance();
		thisMonth.setTimeInMillis(monthTimestamp);
		thisMonth.set(Calendar.DAY_OF_MONTH, 1);
		thisMonth.set(Calendar.HOUR_OF_DAY, 0);
		thisMonth.set(Calendar.MINUTE, 0);
		thisMonth.set(Calendar.SECOND, 0);
		thisMonth.set(Calendar.MILLISECOND, 0);
		long firstDayOfMonth = thisMonth.getTimeInMillis();

		Calendar thisYear = Calendar.getInstance();
		thisYear.setTimeInMillis(yearTimestamp);
		thisYear.getTimeInMillis();
		// Moves to the last day of the month that contains yearTimestamp, at midnight, so
		// lastDayOfYear is that month's final day.
		thisYear.set(Calendar.DAY_OF_MONTH,
				thisYear.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisYear.set(Calendar.HOUR_OF_DAY, 0);
		thisYear.set(Calendar.MINUTE, 0);
		thisYear.set(Calendar.SECOND, 0);
		thisYear.set(Calendar.MILLISECOND, 0);
		long lastDayOfYear = thisYear.getTimeInMillis();
		
		

		final LinkedHashMap<String, Cell> estimateCellsMap;
		// Estimates are built only when periods exist and the range end is not before the earliest
		// period start; the window begins two days before the month.
		if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0
				&& lastDayOfYear >= PeriodSettings.getInstance().getAllPeriods(context)
						.get(PeriodSettings.getInstance().getAllPeriods(context).size() - 1).getStart()) {
			if (firstDayOfMonth - (24 * 60 * 60 * 1000l) * 2 <= PeriodSettings
					.getInstance()
					.getAllPeriods(context)
					.get(PeriodSettings.getInstance().getAllPeriods(context).size() - 1)
					.getStart()) {
				estimateCellsMap = getEstimateCellsMap(context,
						firstDayOfMonth - (24 * 60 * 60 * 1000l) * 2,
						lastDayOfYear);
			} else {
				// When the window starts after the earliest period, it begins instead at the value
				// PeriodCalculator.findNextPeriodStart returns for that window.
				estimateCellsMap = getEstimateCellsMap(context,
						PeriodCalculator.findNextPeriodStart(context,
								firstDayOfMonth - (24 * 60 * 60 * 1000l) * 2,
								lastDayOfYear), lastDayOfYear);
			}

		} else {
			estimateCellsMap = new LinkedHashMap<String, Cell>();
		}

		final ArrayList<Cell> result = new ArrayList<Cell>();
		// Notes are loaded from two days before the month, which also covers the day before the
		// first cell that is checked below.
		final HashMap<String, Note> notesMap = PeriodCalculator.loadNotes(
				context, firstDayOfMonth - (24 * 60 * 60 * 1000l) * 2,
				lastDayOfYear);

		dayNumbers.clear();

		long nextPeriodStart = 0;
		if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0) {
			// The expected next start is the latest period start plus its cycle; it stays 0 when
			// there are no periods.
			nextPeriodStart = DateHelper.shiftDays(PeriodSettings.getInstance().getAllPeriods(context).get(0)
					.getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(0)
					.getCycle());
		}

		// Inclusive day count, e.g. 1 March to 31 March gives 30 + 1 = 31 cells.
		int daysDiff = DateHelper.daysBetween(firstDayOfMonth, lastDayOfYear) + 1;
		// set when the previous day had a positive ovulation test
		int j = 0;
		for (int i = 0; i < daysDiff; ) {
			final Cell cell;
			long currentInMillis = DateHelper.shiftDays(firstDayOfMonth, i);
			final String currentKey = DateHelper.formatIsoDate(currentInMillis);

			if (estimateCellsMap.containsKey(currentKey)) {
				cell = estimateCellsMap.get(currentKey);

				// Walks from the earliest period to the latest, so when cycles overlap, the latest
				// matching period's values are applied last.
				for (int m = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; m >= 0; m--) {
					PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(context)
							.get(m);
					if (currentInMillis >= period.getStart()) {
						if (currentInMillis < DateHelper.shiftDays(
								period.getStart(), period.getCycle())) {

							cell.setPregnancy(period.isPregnancy());

							if (period.isPregnancy()) {
								// For a pregnancy, stores the days since the period start, never
								// below 0.
								cell.setCervicalTexture(Math.max(0, DateHelper
										.daysBetween(period.getStart(),
												currentInMillis)));
							}

							if (period.getCycleEnd() == currentInMillis) {
								cell.setCycleEnd(true);
							}
						}
					}
				}

			} else {
				cell = new Cell();
				cell.getNote().setDate(currentInMillis);
				cell.getNote().setUid(SettingsUtils.getUid(context));

				for (int m = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; m >= 0; m--) {
					PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(context)
							.get(m);
					if (currentInMillis >= period.getStart()) {
						if (currentInMillis < DateHelper.shiftDays(
								period.getStart(), period.getCycle())) {

							cell.setPregnancy(period.isPregnancy());

							if (period.isPregnancy()) {
								cell.setCervicalTexture(Math.max(0, DateHelper
										.daysBetween(period.getStart(),
												currentInMillis)));
							}

							if (period.getCycleEnd() == currentInMillis) {
								cell.setCycleEnd(true);
							}
						}
					}
				}
			}

			
			if (notesMap.containsKey(currentKey)) {
				cell.setNote(notesMap.get(currentKey));
			}

			// j carries a positive ovulation test over from the previous day, so the following day
			// also gets cycle day 3.
			if (j != 0) {
				j = 0;
				cell.setCycleDay(3);
			}

			// For the first cell, the previous day is outside the loop, so its note is looked up
			// directly.
			if (i == 0) {
				// check the day before the first cell
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentInMillis);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				final Note previousNote = notesMap.get(DateHelper
						.formatIsoDate(calendar.getTimeInMillis()));
				if (previousNote != null && previousNote.getOvulationTest()==1) {
					cell.setCycleDay(3);
				}
			}
			

			final Note note = notesMap.get(currentKey);
			if (note != null) {
				if (note.getOvulationTest()==1) {
					cell.setCycleDay(3);
					j = 1;
				}
			}

			// i is advanced here rather than in the for header, so the cervical position is the
			// 1-based index of the day in the list.
			i = i + 1;
			cell.setCervicalPosition(i);

			result.add(cell);

			// Days after the expected next start, or every day when there are no periods, are
			// marked predicted.
			if (nextPeriodStart != 0) {
				if (nextPeriodStart < currentInMillis) {
					
					cell.setPredicted(true);
				}
			} else {
				cell.setPredicted(true);
				
			 }

			if (periodDayNumbers.containsKey(currentKey)) {
				// Keyed by the day's 1-based offset from the first day of the month.
				dayNumbers.put(DateHelper.daysBetween(firstDayOfMonth, cell.getNote().getDate())+1, periodDayNumbers
						.get(currentKey));
			}
		}

		// CLEAR PERIOD DAY NUMBERS CACHE
		periodDayNumbers.clear();

		return result;
	}
}
