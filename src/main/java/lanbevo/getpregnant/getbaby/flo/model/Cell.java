package lanbevo.getpregnant.getbaby.flo.model;

import java.io.Serializable;

public class Cell implements Serializable {

    private boolean periodStart, lastDay, pregnant, masturbation, isOvulationDay, isFuture, isPast, isBlocked, bleeding, spotting, intercourse, hasNote;

    public void setIntercourse(boolean intercourse) {
        this.intercourse = intercourse;
    }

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

    public void setPeriodStart(boolean isPeriodStart) {
        this.periodStart = isPeriodStart;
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

    public Cell() {
        note = new Note();
    }
}
