/*
 * Records one intercourse event for storage inside Note. The clock time is kept as an hhmm
 * integer, and orgasm, condom, masturbation and morning-after pill are integer codes. Items
 * convert to and from a JSONObject and sort by time of day.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class IntercourseItem implements Serializable, Comparable<IntercourseItem> {

    /**
     * -1 marks a value not yet chosen; otherwise masturbation and pillAfter hold 1 for true and 0
     * for false.
     */
    private int time, orgasm, condom, masturbation, pillAfter;

    public IntercourseItem() {
        this.time = -1;
        this.orgasm = 0;
        this.condom = -1;
        this.masturbation = -1;
        this.pillAfter = -1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: at 14:05 this gives 14 * 100 + 5 = 1405.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // time is stored as hhmm
        this.setTime(hour * 100 + minute);
    }

    public void setCondom(int condom) {
        this.condom = condom;
    }

    public void setOrgasm(int orgasm) {
        this.orgasm = orgasm;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getOrgasm() {
        return orgasm;
    }

    public int getTime() {
        return time;
    }

    public boolean isMasturbation() {
        return masturbation == 1;
    }

    public boolean isPillAfter() {
        return pillAfter == 1;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", getTime());
            // The key is spelled "organsm" here, in the JSON constructor and in Note's sex JSON,
            // and all three must keep the same spelling to read back what another wrote.
            jsonObject.put("organsm", getOrgasm());
            jsonObject.put("condom", getCondom());
            jsonObject.put("isMasturbation", masturbation);
            jsonObject.put("isPillAfter", pillAfter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setMasturbation(boolean isMasturbation) {
        this.masturbation = isMasturbation ? 1 : 0;
    }

    public void setPillAfter(boolean isPillAfter) {
        this.pillAfter = isPillAfter ? 1 : 0;
    }

    public int getCondom() {
        return this.condom;
    }

    @Override
    public int compareTo(IntercourseItem another) {
        // Sorts by hhmm ascending, e.g. 930 comes before 1405. With times from -1 to 2359 the
        // subtraction cannot overflow.
        return this.getTime() - another.getTime();
    }

    public IntercourseItem(JSONObject jsonObject) {
        // optInt returns 0 for a missing key, so a missing time reads as 0 rather than -1. A
        // stored -1 for masturbation or pill reads back as false and is then held as 0.
        this.setTime(jsonObject.optInt("time"));
        this.setOrgasm(jsonObject.optInt("organsm"));
        this.setCondom(jsonObject.optInt("condom"));
        this.setMasturbation(jsonObject.optInt("isMasturbation") == 1);
        this.setPillAfter(jsonObject.optInt("isPillAfter") == 1);
    }
}
