/*
 * Holds the display state of one calendar day together with that day's Note, and is Serializable
 * so it can be passed whole. Its private fields serve two vocabularies. One is the first set of
 * setters and getters. The other is a second set that stores calendar-builder meanings (period,
 * fertile window, ovulation, pregnancy) in the same fields, so a value written through one set is
 * read back through the other. A few readers combine two flags, as for pregnancy start or birth,
 * and isToday compares the note's date with the start of today.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import app.backup.DateHelper;

import java.io.Serializable;

public class Cell implements Serializable {

    /**
     * All flags start false, and some setters, such as setPeriodStart, write more than one of
     * these fields at once.
     */
    private boolean periodStart, lastDay, pregnant, masturbation, isOvulationDay, isFuture, isPast, isBlocked, bleeding, spotting, intercourse, hasNote;

    public void setIntercourse(boolean intercourse) {
        this.intercourse = intercourse;
    }

    /**
     * All three start at 0, and getDisplayDay shows a cycleDay of 0 as 1.
     */
    private int cycleDay, cervicalTexture, cervicalPosition;

    public void setBleeding(boolean bleeding) {
        this.bleeding = bleeding;
    }

    public void setMasturbation(boolean masturbation) {
        this.masturbation = masturbation;
    }

    public void setSpotting(boolean spotting) {
        this.spotting = spotting;
    }

    public void setOvulationDay(boolean ovulationDay) {
        isOvulationDay = ovulationDay;
    }

    private Note note;

    public boolean hasIntercourse() {
        return intercourse;
    }

    public void setFuture(boolean isFuture) {
        this.isFuture = isFuture;
    }

    public void setPast(boolean isPast) {
        this.isPast = isPast;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isOvulationDay() {
        return isOvulationDay;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public boolean isFuture() {
        return isFuture;
    }

    public boolean isPast() {
        return isPast;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isPregnant() {
        return pregnant;
    }

    public boolean isPeriodStart() {
        return periodStart;
    }

    public boolean isLastDay() {
        return lastDay;
    }

    public int getCervicalPosition() {

        return cervicalPosition;
    }

    public void setCervicalTexture(int cervicalTexture) {
        this.cervicalTexture = cervicalTexture;
    }

    public void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
    }

    public Note getNote() {
        return note;
    }

    /**
     * Returns 0, meaning no number to show, when any of isFuture, isBlocked, isPast or lastDay is
     * set; otherwise it returns cycleDay, with 0 raised to 1. Example: setPregnancyChance(0) on a
     * day with no flags gives 1, setPregnancyChance(30) gives 30, and a prior setPeriod(true)
     * makes both give 0.
     */
    public int getDisplayDay() {
        if (isFuture || isBlocked || isPast || lastDay) {
            return 0;
        }
        if (cycleDay == 0) {
            return 1;
        }
        return cycleDay;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public boolean isBleeding() {
        return bleeding;
    }

    public boolean hasMasturbation() {
        return masturbation;
    }

    public boolean hasSpotting() {
        return spotting;
    }

    public void setPregnant(boolean pregnancyDay) {
        this.pregnant = pregnancyDay;
    }

    /**
     * Also sets isBlocked, so a period start day reports isBlocked and getDisplayDay returns 0.
     * Passing false clears isBlocked too, even if setBlocked had set it.
     */
    public void setPeriodStart(boolean isPeriodStart) {
        this.periodStart = isPeriodStart;
        this.isBlocked = isPeriodStart;
    }

    public void setLastDay(boolean isLastDay) {
        this.lastDay = isLastDay;
    }

    public void setCervicalPosition(int position) {
        this.cervicalPosition = position;
    }

    public int getCervicalTexture() {
        return cervicalTexture;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * Every new cell gets its own empty Note, so getNote returns non-null unless setNote(null) is
     * called.
     */
    public Cell() {
        note = new Note();
    }

    // The calendar builders name a day's state by what it means; the readers use the first set of
    // names, where isFuture = period day, isBlocked = period start, isPast = period end, isLastDay =
    // pregnancy, isPregnant = ovulation, isBleeding = fertile, hasIntercourse/hasNote = after/before
    // ovulation, getDisplayDay = pregnancy chance, getCervicalTexture = days counted in the cycle
    // and getCervicalPosition = day index in the built range.
    private boolean predicted, cycleEnd;

    public void setPeriod(boolean period) {
        this.isFuture = period;
    }

    public boolean isPeriod() {
        return isFuture;
    }

    public void setPeriodEnd(boolean periodEnd) {
        this.isPast = periodEnd;
    }

    public void setPregnancy(boolean pregnancy) {
        this.lastDay = pregnancy;
    }

    public boolean isPregnancy() {
        return lastDay;
    }

    /**
     * True only for a day marked as pregnancy whose isBlocked was set, through setBlocked or
     * setPeriodStart.
     */
    public boolean isPregnancyStart() {
        return lastDay && isBlocked;
    }

    public void setCycleEnd(boolean cycleEnd) {
        this.cycleEnd = cycleEnd;
    }

    /**
     * cycleEnd is written only by setCycleEnd, so a pregnancy day counts as born only after that
     * call.
     */
    public boolean isBorn() {
        return lastDay && cycleEnd;
    }

    public void setPredicted(boolean predicted) {
        this.predicted = predicted;
    }

    public boolean isPredicted() {
        return predicted;
    }

    public void setFertile(boolean fertile) {
        this.bleeding = fertile;
    }

    public void setFertileStart(boolean fertileStart) {
        this.isOvulationDay = fertileStart;
    }

    public void setFertileEnd(boolean fertileEnd) {
        this.spotting = fertileEnd;
    }

    public void setOvulation(boolean ovulation) {
        this.pregnant = ovulation;
    }

    public boolean isOvulation() {
        return pregnant;
    }

    // The ovulation day leans to neither (girl or boy); the days after it lean to a boy, before it to a girl.
    public boolean isMixedGender() {
        // Reads the same field as isOvulation and isPregnant, so all three always return the same
        // value.
        return pregnant;
    }

    public void setAfterOvulation(boolean afterOvulation) {
        this.intercourse = afterOvulation;
    }

    public void setBeforeOvulation(boolean beforeOvulation) {
        this.hasNote = beforeOvulation;
    }

    public void setPregnancyChance(int chance) {
        this.cycleDay = chance;
    }

    public void setPregnancyDays(int days) {
        this.cervicalTexture = days;
    }

    public void setDayIndex(int index) {
        this.cervicalPosition = index;
    }

    public boolean isToday() {
        // Uses exact equality on millis, so it holds only when the note's date is the start of
        // today as DateHelper computes it. A fresh Note's date stays 0 until setDate or setDbDate
        // is called, so such a cell is never today.
        return note != null && note.getDate() == DateHelper.getTodayStartMillis();
    }
}
