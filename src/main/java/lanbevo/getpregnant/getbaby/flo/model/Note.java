/*
 * Holds everything logged for one day: flow, free text, temperature, sex, symptoms, tests and
 * cervical data, and converts it to and from JSON for storage. Many values live in serialized
 * strings rather than plain fields. Sex and tests are JSON objects, and symptoms a JSON array. The
 * cervical values sit inside the extras object, and the intercourse list is a JSON array string
 * kept under "intercourse_fpc" inside temp1. Getters for those values re-parse the string on each
 * call and cache the result in a field, while setters rewrite the string and the field together.
 * The date is kept both as a yyyymmdd number and as millis, and setDbDate and setDate each update
 * the other.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import android.content.Context;

import app.backup.LocalizedTimeText;
import app.backup.SymptomUtils;
import app.backup.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable {

    private double temperature;
    /**
     * symptom holds a JSON array of {"id": n} objects, and extras a JSON object with the keys cm,
     * cervicalTexture, cervicalPosition and cervix. temp1 holds a JSON object that may contain
     * intercourse_fpc.
     */
    private String symptom = "", extras = "", cervicalMucus = "", temp1;

    /**
     * createdAt stays -1 until set. date and dbDate stay 0 until setDate, setDbDate or the
     * database-column constructor fills them.
     */
    private long dbDate, date, createdAt = -1;

    private String note = "";

    /**
     * sexTimes starts at 1, and masturbation and condom at -1. cervicalTexture, cervicalPosition
     * and cervix act as caches of the values kept in extras.
     */
    private int flow = 0, masturbation = -1, condom = -1, sexTimes = 1, orgasm = 0,
            fertilityTest, ovulationTest, pregnancyTest, cervicalTexture, cervicalPosition, cervix;

    private int uid;

    public void setCondom(int condom) {
        this.condom = condom;
    }

    private boolean intimate;

    /**
     * Cached copy of the intercourse_fpc string in temp1. When it is "", getIntercourseFpc looks
     * in temp1 instead.
     */
    private String intercourseFpc = "";

    /**
     * Null or "" leaves all three tests unchanged. Only keys present in the JSON overwrite fields,
     * and each must hold a JSON integer for the cast to succeed.
     */
    public void setTestsFromJson(String json) {
        if (json == null || json.equals(""))
            return;

        try {
            JSONObject objTest = new JSONObject(json);
            if (objTest.has("ovulationTest"))
                this.setOvulationTest((Integer) objTest.get("ovulationTest"));
            if (objTest.has("fertilityTest"))
                this.setFertilityTest((Integer) objTest.get("fertilityTest"));
            if (objTest.has("pregnancyTest"))
                this.setPregnancyTest((Integer) objTest.get("pregnancyTest"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public long getDbDate() {
        return dbDate;
    }

    public long getDate() {
        return date;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFertilityTest() {
        return fertilityTest;
    }

    public int getFlow() {
        return flow;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public int getMasturbation() {
        return masturbation;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public int getOrgasm() {
        return orgasm;
    }

    public int getOvulationTest() {
        return ovulationTest;
    }

    public int getPregnancyTest() {
        return pregnancyTest;
    }

    /**
     * Returns "" when the note is not intimate, so a non-intimate day stores no sex details;
     * setSexFromJson treats "" as nothing to read.
     */
    public String getSexJson() {
        String result = "";
        try {
            if (isIntimate()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("intimate", isIntimate());
                jsonObject.put("sextimes", getSexTimes());
                jsonObject.put("condom", getCondom());
                jsonObject.put("organsm", getOrgasm());
                jsonObject.put("isMasturbation", getMasturbation());
                result = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getSexTimes() {
        return sexTimes;
    }

    public String getSymptom() {
        return symptom == null ? "" : symptom;
    }

    public String getTemp1() {
        return temp1 == null ? "" : temp1;
    }

    public double getTemperature() {
        return temperature;
    }

    /**
     * Returns "" when all three tests are 0. For example, tests 0, 0, 0 give "", while 1, 0, 0
     * gives an object with all three keys.
     */
    public String getTestsJson() {
        try {
            if (this.getOvulationTest() == 0 && this.getFertilityTest() == 0 && this.getPregnancyTest() == 0)
                return "";
            JSONObject objTest = new JSONObject();
            objTest.put("ovulationTest", this.getOvulationTest());
            objTest.put("fertilityTest", this.getFertilityTest());
            objTest.put("pregnancyTest", this.getPregnancyTest());
            return objTest.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getExtras() {
        return extras == null ? "" : extras;
    }

    public boolean isIntimate() {
        return intimate;
    }

    /**
     * Mirrors getSexJson: only keys present overwrite fields. intimate must be a JSON boolean and
     * the others JSON integers for the casts to succeed.
     */
    public void setSexFromJson(String sexJson) {
        if (sexJson == null || sexJson.equals(""))
            return;
        try {
            JSONObject objSex = new JSONObject(sexJson);
            if (objSex.has("intimate"))
                this.setIntimate((boolean) objSex.get("intimate"));
            if (objSex.has("sextimes"))
                this.setSexTimes((Integer) objSex.get("sextimes"));
            if (objSex.has("condom"))
                this.setCondom((Integer) objSex.get("condom"));
            if (objSex.has("organsm"))
                this.setOrgasm((Integer) objSex.get("organsm"));
            if (objSex.has("isMasturbation"))
                this.setMasturbation((Integer) objSex.get("isMasturbation"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;

    }

    public int getCondom() {
        return condom;
    }

    public void setMasturbation(int masturbation) {
        this.masturbation = masturbation;
    }

    public void setOrgasm(int orgasm) {
        this.orgasm = orgasm;
    }

    /**
     * Also derives the millis date through DateHelper, so both forms describe the same day.
     */
    public void setDbDate(long dbDate) {
        this.dbDate = dbDate;
        this.date = DateHelper.yyyymmddToMillis(dbDate);
    }

    /**
     * Also derives the yyyymmdd number, keeping dbDate in step with date.
     */
    public void setDate(long date) {
        this.date = date;
        this.dbDate = DateHelper.dayToYmdNumber(date);
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setOvulationTest(int ovulationTest) {
        this.ovulationTest = ovulationTest;
    }

    public void setPregnancyTest(int pregnancyTest) {
        this.pregnancyTest = pregnancyTest;
    }

    public void setSexTimes(int sexTimes) {
        this.sexTimes = sexTimes;
    }

    /**
     * Prefers the stored list in intercourse_fpc. A parse error stops the reading but keeps the
     * items already added.
     */
    public ArrayList<IntercourseItem> getIntercourseItems() {
        ArrayList<IntercourseItem> sexItems = new ArrayList<>();

        if (!this.getIntercourseFpc().equals("")) {
            try {
                JSONArray jtemp = new JSONArray(this.intercourseFpc);
                for (int i = 0; i < jtemp.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jtemp.get(i);
                    sexItems.add(new IntercourseItem(jsonObject));
                }
            } catch (JSONException e) {
            }
        }


        // no stored list: build items from the older single intercourse fields
        if (sexItems.size() == 0 && this.isIntimate()) {
            // Example: an intimate note with sexTimes 2 and no stored list yields two items, each
            // stamped with the current clock time by the IntercourseItem constructor.
            for (int i = 0; i < this.getSexTimes(); i++) {
                IntercourseItem intercourseItem = new IntercourseItem();
                intercourseItem.setCondom(this.getCondom());
                intercourseItem.setOrgasm(this.getOrgasm());
                // Only a masturbation code of 2 maps to true; -1, 0 and 1 all give false.
                intercourseItem.setMasturbation(this.getMasturbation() == 2);
                intercourseItem.setPillAfter(false);
                sexItems.add(intercourseItem);
            }
        }

        return sexItems;
    }

    /**
     * Each call re-reads "cm" from extras. If extras is empty, cannot be parsed or lacks the key,
     * the last cached value is returned, with null turned into "".
     */
    private String getCervicalMucus() {
        if (!this.getExtras().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cm"))
                    this.cervicalMucus = (String) jsonObject.get("cm");
            } catch (JSONException e) {
            }
        }
        return this.cervicalMucus == null ? "" : this.cervicalMucus;
    }

    /**
     * Replaces any "cm" entry in extras, starting a new object when extras is "". If extras cannot
     * be parsed, it keeps its old text, but the cached field still takes the new value.
     */
    private void setCervicalMucus(String cervicalMucus) {
        try {
            JSONObject jsonObject;
            if (!this.getExtras().equals("")) {
                jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cm"))
                    jsonObject.remove("cm");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("cm", cervicalMucus);
            this.setExtras(jsonObject.toString());

        } catch (JSONException e) {
        }
        this.cervicalMucus = cervicalMucus;
    }

    private void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    private void setExtras(String extras) {
        this.extras = extras;
    }

    public void setIntimate(boolean intimate) {
        this.intimate = intimate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCervix() {
        // A cervix value found in extras overwrites the cached field. Otherwise the field, 0 by
        // default, is returned.
        if (!this.getExtras().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervix"))
                    cervix = (Integer) jsonObject.get("cervix");
            } catch (JSONException e) {
            }
        }
        return cervix;
    }

    /**
     * Builds a summary: an optional title, then the getSexTimes count with its localized times
     * word, then one line per item with its clock time and describeIntercourse text. Each part
     * ends in "; ". The count and the number of lines can differ when a stored item list is a
     * different length from sexTimes.
     */
    public String describe(Context context, boolean showTitle) {
        StringBuffer stringBuffer = new StringBuffer();
        if (showTitle) {
            stringBuffer.append(context.getString(R.string.notelist_intercourse));
            stringBuffer.append(" - ");
        }

        // getIntercourseItems re-parses temp1 on every call, including once per pass of the loop
        // below.
        int length = this.getIntercourseItems().size();
        stringBuffer.append(this.getSexTimes());
        stringBuffer.append(" ");
        stringBuffer.append(LocalizedTimeText.getTimesText(context, this.getSexTimes()));
        stringBuffer.append("; ");

        for (int i = 0; i < length; i++) {
            stringBuffer.append("\n");
            IntercourseItem item = this.getIntercourseItems().get(i);
            int time = item.getTime();
            // A time of -1 means none was set. Otherwise the hhmm value is split, e.g. 1405 gives
            // hour 14 and minute 5.
            if (time != -1) {
                int hour = time / 100;
                int minute = time % 100;
                stringBuffer.append(DateHelper.formatClockTime(context, hour, minute));
                stringBuffer.append(", ");
            }
            stringBuffer.append(describeIntercourse(context, item.isMasturbation(), item.getCondom(), item.isPillAfter(), item.getOrgasm()));
            // Drops a trailing ", " so each item ends cleanly before "; ".
            if (stringBuffer.toString().endsWith(", "))
                stringBuffer.delete(stringBuffer.toString().length() - 2, stringBuffer.toString().length());
            stringBuffer.append("; ");
        }
        return stringBuffer.toString();
    }

    /**
     * With allSymptom false, only ids also found in SymptomUtils.getVisibleSymptoms are kept. A
     * symptom string of "" or invalid JSON yields an empty or partial list.
     */
    public ArrayList<Integer> getSymptomIds(Context context, boolean allSymptom) {

        ArrayList<Integer> visibleIds = new ArrayList();
        if (!allSymptom) {
            ArrayList<Symp> visibleSymptoms = SymptomUtils.getVisibleSymptoms(context);
            for (int i = 0; i < visibleSymptoms.size(); i++)
                visibleIds.add(visibleSymptoms.get(i).getId());
        }

        ArrayList<Integer> ids = new ArrayList<>();
        try {
            JSONArray jtemp = new JSONArray(this.getSymptom());
            for (int i = 0; i < jtemp.length(); i++) {
                JSONObject jsonObject = jtemp.getJSONObject(i);
                int id = jsonObject.optInt("id");
                if (allSymptom || visibleIds.contains(id))
                    ids.add(id);
            }
        } catch (JSONException e) {
        }
        return ids;
    }

    public void setFertilityTest(int fertilityTest) {
        this.fertilityTest = fertilityTest;
    }

    /**
     * Parses the cm array taken from extras, so "" or invalid JSON gives an empty list.
     */
    public ArrayList<Integer> getCervicalMucusIds() {

        ArrayList<Integer> ids = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(this.getCervicalMucus());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                ids.add(id);
            }
        } catch (JSONException e) {
        }
        return ids;
    }

    /**
     * Same pattern as setCervix: the value is written into extras under its own key and also
     * cached in the field.
     */
    public void setCervicalTexture(int cervicalTexture) {
        try {
            JSONObject jsonObject;
            if (!this.getExtras().equals("")) {
                jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervicalTexture"))
                    jsonObject.remove("cervicalTexture");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("cervicalTexture", cervicalTexture);
            this.setExtras(jsonObject.toString());

        } catch (JSONException e) {
        }
        this.cervicalTexture = cervicalTexture;
    }

    /**
     * Example: ids 3 and 5 become [{"id":3},{"id":5}] in symptom, and an empty list stores "[]".
     */
    public void setSymptoms(ArrayList<Integer> arrayList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                int id = arrayList.get(i);
                jsonObject.put("id", id);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
        }
        this.setSymptom(jsonArray.toString());
    }

    public int getCervicalTexture() {
        // As with getCervix, a value in extras wins over the cached field.
        if (!this.getExtras().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervicalTexture"))
                    cervicalTexture = (Integer) jsonObject.get("cervicalTexture");
            } catch (JSONException e) {

            }
        }
        return cervicalTexture;
    }

    /**
     * With masturbation set, condom and pill are skipped. Condom 1 adds the protected text, 0 the
     * unprotected text, and any other code adds nothing. Climax 1 or 2 appends the matching orgasm
     * text after the last ", ", while any other climax trims a trailing ", ". If nothing was
     * added, for example condom -1, no pill and climax 0, the generic intercourse label is
     * returned.
     */
    private static String describeIntercourse(Context context, boolean isMasturbation, int condom, boolean isMorningAfterPill, int climax) {
        StringBuffer b = new StringBuffer();
        if (isMasturbation) {
            b.append(context.getString(R.string.entry_intercourse_masturbation));
            b.append(", ");
        } else {
            switch (condom) {
                case 1:
                    b.append(context.getString(R.string.protected_text));
                    b.append(", ");
                    break;
                case 0:
                    b.append(context.getString(R.string.unprotected));
                    b.append(", ");
                    break;
            }
            if (isMorningAfterPill) {
                b.append(context.getString((R.string.morning_after_pill)));
                b.append(", ");
            }
        }
        switch (climax) {
            default:
                if (b.toString().endsWith(", "))
                    b.delete(b.toString().length() - 2, b.toString().length());
                break;
            case 1:
                b.append(context.getString(R.string.no_orgasm));
                break;
            case 2:
                b.append(context.getString(R.string.orgasm));
                break;
        }
        if (b.toString().equals(""))
            b.append(context.getString(R.string.notelist_intercourse));
        return b.toString();
    }

    /**
     * optInt and optString give 0 and "" for missing keys. setDbDate also fills the millis date.
     * Each of the four cervical setters writes its key into extras, which starts as "" from the
     * field initializer, so extras ends up holding all four keys even when the input lacked them.
     */
    public Note(JSONObject jsonObject) {
        this.setUid(jsonObject.optInt("uid"));
        this.setDbDate(jsonObject.optLong("db_date"));
        this.setFlow(jsonObject.optInt("flow"));
        this.setNote(jsonObject.optString("note"));
        this.setSexFromJson(jsonObject.optString("sex"));
        this.setTemperature(jsonObject.optDouble("temperature"));
        this.setSymptom(jsonObject.optString("symptom"));
        this.setTestsFromJson(jsonObject.optString("test"));
        this.setCervicalMucus(jsonObject.optString("cm"));
        this.setCervicalPosition(jsonObject.optInt("cervicalPosition"));
        this.setCervicalTexture(jsonObject.optInt("cervicalTexture"));
        this.setCervix(jsonObject.optInt("cervix"));
        this.setTemp1(jsonObject.optString("temp1"));
    }

    /**
     * Leaves date and dbDate at 0 and createdAt at -1. Both from-JSON setters return at once on
     * "".
     */
    public Note() {
        this.uid = 0;
        this.flow = 0;
        this.note = "";
        this.setSexFromJson("");
        this.intercourseFpc = "";
        this.temperature = 0.0;
        this.symptom = "";
        this.setTestsFromJson("");
        this.setExtras("");
        this.setTemp1("");
    }

    /**
     * Serializes through the getters, so extras-backed values are re-read from extras and
     * intercourse_fpc from temp1. Sex and test are nested as strings, not as JSON objects.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", this.getUid());
            jsonObject.put("date", this.getDate());
            jsonObject.put("db_date", this.getDbDate());
            jsonObject.put("flow", this.getFlow());
            jsonObject.put("note", this.getNote());
            jsonObject.put("sex", this.getSexJson());
            jsonObject.put("intercourse_fpc", this.getIntercourseFpc());
            jsonObject.put("temperature", this.getTemperature());
            jsonObject.put("symptom", this.getSymptom());
            jsonObject.put("test", this.getTestsJson());
            jsonObject.put("cm", this.getCervicalMucus());
            jsonObject.put("cervicalPosition", this.getCervicalPosition());
            jsonObject.put("cervicalTexture", this.getCervicalTexture());
            jsonObject.put("cervix", this.getCervix());
            jsonObject.put("temp1", this.getTemp1());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * An empty list clears the cache and removes intercourse_fpc from temp1. Otherwise each item's
     * toJson goes into a JSON array, and that array's string is stored under the key. If temp1
     * cannot be parsed, neither temp1 nor the cache changes.
     */
    public void setIntercourseItems(ArrayList<IntercourseItem> sexes) {
        try {
            JSONObject jsonObject;
            if (!this.getTemp1().equals("")) {
                jsonObject = new JSONObject(this.getTemp1());
                if (jsonObject.has("intercourse_fpc"))
                    jsonObject.remove("intercourse_fpc");


            } else {
                jsonObject = new JSONObject();
            }

            if (sexes.size() == 0) {
                this.intercourseFpc = "";
            } else {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < sexes.size(); i++) {
                    IntercourseItem sex = sexes.get(i);
                    jsonArray.put(sex.toJson());
                }
                this.intercourseFpc = jsonArray.toString();

                jsonObject.put("intercourse_fpc", this.intercourseFpc);
            }
            this.setTemp1(jsonObject.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Replaces any "cervix" key in extras, starting from an empty object when extras is "". The
     * field is updated even if extras cannot be parsed.
     */
    public void setCervix(int cervix) {
        try {
            JSONObject jsonObject;
            if (!this.getExtras().equals("")) {
                jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervix"))
                    jsonObject.remove("cervix");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("cervix", cervix);
            this.setExtras(jsonObject.toString());

        } catch (JSONException e) {
        }
        this.cervix = cervix;
    }

    public boolean hasAnyData(Context context, Locale locale) {
        // Symptoms count only if SymptomUtils marks them visible, and the extras-backed values are
        // re-read from extras.
        return this.getFlow() != 0 || !this.getNote().equals("") || this.isIntimate() ||
                this.getTemperature() != 0 || this.getSymptomIds(context, false).size() > 0 ||
                this.getOvulationTest() != 0 ||
                this.isIntimate() || this.getPregnancyTest() != 0 || this.getFertilityTest() != 0 ||
                this.getCervicalPosition() != 0 || this.getCervicalTexture() != 0 || this.getCervix() != 0 ||
                this.getCervicalMucusIds().size() > 0;
    }

    /**
     * Copies through the serialized forms, and setDate recomputes dbDate. Copying extras brings
     * along the cervical values. temp1 is set last, so it replaces the temp1 that
     * setIntercourseFpc built just before.
     */
    public Note(BaseActivity activity, Note note) {
        this.setUid(note.getUid());
        this.setDate(note.getDate());
        this.setCreatedAt(note.getCreatedAt());
        this.setNote(note.getNote());
        this.setSexFromJson(note.getSexJson());
        this.setIntercourseFpc(note.getIntercourseFpc());
        this.setFlow(note.getFlow());
        this.setTemperature(note.getTemperature());
        this.setSymptom(note.getSymptom());
        this.setTestsFromJson(note.getTestsJson());
        this.setExtras(note.getExtras());
        this.setTemp1(note.getTemp1());
    }

    /**
     * dbDate is stored as given and the millis date is derived from it; createdAt is taken as
     * given rather than defaulting to -1.
     */
    public Note(long createdAt, int uid, long dbDate, String note, int flow, String sexJson, double temperature,
                String symptom, String TestsJson, String extras, String temp1) {
        this.createdAt = createdAt;
        this.setUid(uid);

        this.dbDate = dbDate;
        this.date = DateHelper.yyyymmddToMillis(dbDate);

        this.setNote(note);
        this.setFlow(flow);
        this.setSexFromJson(sexJson);
        this.setTemperature(temperature);
        this.setSymptom(symptom);
        this.setTestsFromJson(TestsJson);
        this.setExtras(extras);
        this.setTemp1(temp1);
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * Example: ids 3 and 5 become [{"id":3},{"id":5}], stored under "cm" in extras.
     */
    public void setCervicalMucusIds(ArrayList<Integer> arrayList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                int id = arrayList.get(i);
                jsonObject.put("id", id);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
        }
        this.setCervicalMucus(jsonArray.toString());
    }

    public int getCervicalPosition() {
        // As with getCervix, a value in extras wins over the cached field.
        if (!this.getExtras().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervicalPosition"))
                    cervicalPosition = (Integer) jsonObject.get("cervicalPosition");
            } catch (JSONException e) {
            }
        }
        return cervicalPosition;
    }

    public void setCervicalPosition(int cervicalPosition) {
        try {
            JSONObject jsonObject;
            if (!this.getExtras().equals("")) {
                jsonObject = new JSONObject(this.getExtras());
                if (jsonObject.has("cervicalPosition"))
                    jsonObject.remove("cervicalPosition");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("cervicalPosition", cervicalPosition);
            this.setExtras(jsonObject.toString());
        } catch (JSONException e) {
        }
        this.cervicalPosition = cervicalPosition;
    }

    /**
     * Writes the string under intercourse_fpc in temp1, creating an object when temp1 is "". The
     * cache takes the new value even if temp1 cannot be parsed.
     */
    public void setIntercourseFpc(String intercourseFpc) {
        try {
            JSONObject jsonObject;
            if (!this.getTemp1().equals("")) {
                jsonObject = new JSONObject(this.getTemp1());
                if (jsonObject.has("intercourse_fpc"))
                    jsonObject.remove("intercourse_fpc");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("intercourse_fpc", intercourseFpc);
            this.setTemp1(jsonObject.toString());
        } catch (JSONException e) {
        }
        this.intercourseFpc = intercourseFpc;
    }

    private String getIntercourseFpc() {
        // Loads lazily: only an empty cache makes it look in temp1, and a non-empty cache is
        // returned without checking temp1.
        if (this.intercourseFpc.equals("")) {
            if (!this.getTemp1().equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(this.getTemp1());
                    if (jsonObject.has("intercourse_fpc"))
                        this.intercourseFpc = (String) jsonObject.get("intercourse_fpc");
                } catch (JSONException e) {
                }
            }
        }
        return intercourseFpc;
    }
}
