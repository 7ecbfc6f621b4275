/*
 * Keeps the user's symptom list as a JSON array in settings and converts between it and Symp
 * objects, treating ids 0 to -4 as the built-in defaults. loadSymptoms returns either every stored
 * entry or only the enabled ones, and falls back to a built-in list when nothing is stored or the
 * JSON fails to parse. Two passes rewrite the stored names of the defaults. localizeSavedSymptoms
 * swaps names that match a one-time saved snapshot for the current string resources.
 * translateSymptoms, started from setupSymptoms, runs on a background thread and swaps names found
 * in any of sixteen built-in language tables for the selected language's name. Both passes change
 * only names that still equal a known default, so names the user edited are kept.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.language.LanguagePreferences;
import app.language.LocaleManager;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Symp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomUtils {

    /**
     * The add order fixes the positions: the defaults in loadSymptoms pass 3, 7, 11, 13 and 5,
     * which are the positions here of the icons named after each of those symptoms (7 is
     * icon_symp_abdominal_cramps).
     */
    public static ArrayList<Integer> getSymptomIconIds() {
        ArrayList<Integer> resIds = new ArrayList<>();
        resIds.add(R.drawable.icon_symp_acne);
        resIds.add(R.drawable.icon_symp_spotting_bleeding);
        resIds.add(R.drawable.icon_symp_astriction);
        resIds.add(R.drawable.icon_symp_everything_fine);
        resIds.add(R.drawable.icon_symp_queasiness);
        resIds.add(R.drawable.icon_symp_diarrhea);
        resIds.add(R.drawable.icon_symp_gassy);
        resIds.add(R.drawable.icon_symp_abdominal_cramps);
        resIds.add(R.drawable.icon_symp_fatigue);
        resIds.add(R.drawable.icon_symp_bloating);
        resIds.add(R.drawable.icon_symp_headaches);
        resIds.add(R.drawable.icon_symp_breast_tenderness);
        resIds.add(R.drawable.icon_symp_insomnia);
        resIds.add(R.drawable.icon_symp_low_back_aches);
        return resIds;
    }

    public static ArrayList<Symp> getVisibleSymptoms(Context context) {
        // When stored data exists, returns only symptoms whose isEnabled is true; with no stored
        // data, returns the four defaults without diarrhea.
        return loadSymptoms(context, false);
    }

    // renames stored default symptoms whose names still match the old saved default names
    public static void localizeSavedSymptoms(Context context) {
        // The old data is a JSON object keyed by the strings "0" to "-4", one saved name per
        // default id; an empty value means there is nothing to localize, and the method returns at
        // once.
        String oldSymps = AppPrefs.getOldSympData(context);
        if (!oldSymps.equals("")) {
            try {
                HashMap<Integer, String> sympNames = new HashMap<>();
                JSONObject jKeys = new JSONObject(oldSymps);
                // getString throws on any missing key, which jumps to the catch, skips every
                // rename and still clears the old data below.
                sympNames.put(0, jKeys.getString(String.valueOf(0)));
                sympNames.put(-1, jKeys.getString(String.valueOf(-1)));
                sympNames.put(-2, jKeys.getString(String.valueOf(-2)));
                sympNames.put(-3, jKeys.getString(String.valueOf(-3)));
                sympNames.put(-4, jKeys.getString(String.valueOf(-4)));
                // With no stored symptom JSON there is nothing to rename, but the old data is
                // still cleared.
                String jsonDataGenuis = SettingsUtils.getSymptomsJson(context);
                if (!jsonDataGenuis.equals("")) {
                    ArrayList<Symp> listGeniusSymps = new ArrayList<>();
                    JSONArray jSymptomsGenius = new JSONArray(jsonDataGenuis);
                    for (int i = 0; i < jSymptomsGenius.length(); i++) {
                        Symp symp = new Symp(jSymptomsGenius.getJSONObject(i));
                        // A default is renamed only when its stored name equals the saved old name
                        // for its id. For example, id -3 stored under its old saved name becomes
                        // the current low_back_pain string, while a name the user changed is left
                        // alone. Symptoms with other ids pass through unchanged.
                        if (symp.getId() == 0) {
                            if (symp.getName().equals(sympNames.get(0))) {
                                symp.setName(context.getString(R.string.symp_good));
                            }
                        } else if (symp.getId() == -1) {
                            if (symp.getName().equals(sympNames.get(-1))) {
                                symp.setName(context.getString(R.string.symp_abdominal_cramps));
                            }
                        } else if (symp.getId() == -2) {
                            if (symp.getName().equals(sympNames.get(-2))) {
                                symp.setName(context.getString(R.string.symp_breast_tenderness));
                            }
                        } else if (symp.getId() == -3) {
                            if (symp.getName().equals(sympNames.get(-3))) {
                                symp.setName(context.getString(R.string.low_back_pain));
                            }
                        } else if (symp.getId() == -4) {
                            if (symp.getName().equals(sympNames.get(-4))) {
                                symp.setName(context.getString(R.string.symp_diarrhea));
                            }
                        }
                        listGeniusSymps.add(symp);
                    }
                    // The whole list is rewritten in its original order, even when no name
                    // changed.
                    JSONArray jArray = new JSONArray();
                    for (int i = 0; i < listGeniusSymps.size(); i++) {
                        jArray.put(listGeniusSymps.get(i).toJson());
                    }
                    SettingsUtils.setSymptomsJson(context, jArray.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the old data after the attempt, whether it succeeded or threw, makes this a
            // one-time pass per saved value.
            AppPrefs.setOldSympData(context, "");
        }
    }

    public static void setupSymptoms(BaseActivity activity) {
        // On first run both flags are set before translateSymptoms is called; translateSymptoms
        // returns without work while the stored JSON is empty.
        if (!SettingsUtils.isSymptomsInitialized(activity)) {
            // symptoms have not been created
            SettingsUtils.setSymptomsInitialized(activity, true);
            SettingsUtils.setSymptomsTranslated(activity, true);
            translateSymptoms(activity);
        } else {
            // have symptoms, check if need translation
            if (!SettingsUtils.isSymptomsTranslated(activity)) {
                // Read before anything is reset, because the symptom language index is cleared
                // below.
                int previousIndex = SettingsUtils.getSymptomLanguageIndex(activity);
                // The app language goes back to -1 and the activity locale to the system locale,
                // and the translated flag is set, so this branch is not entered again while the
                // flag stays set.
                LanguagePreferences.saveLanguageIndex(activity, -1);
                activity.locale = LocaleManager.getSystemLocale();
                SettingsUtils.setSymptomsTranslated(activity, true);
                // Translation runs only when a symptom language index was recorded; a previous
                // index of -1 skips it.
                if (previousIndex != -1) {
                    SettingsUtils.setSymptomLanguageIndex(activity, -1);
                    translateSymptoms(activity);
                }
            }
        }
    }

    public static ArrayList<Symp> getAllSymptoms(Context context) {
        return loadSymptoms(context, true);
    }

    /**
     * bForceAll true returns every stored symptom, and false keeps only those whose isEnabled is
     * true. A new list is built on each call, so callers can change it without touching storage.
     */
    private static ArrayList<Symp> loadSymptoms(Context context, boolean bForceAll) {
        ArrayList<Symp> symptoms;

        String jsonData = SettingsUtils.getSymptomsJson(context);
        if (jsonData.equals("")) {
            symptoms = new ArrayList<>();
            // The default list used when nothing is stored has ids 0 to -3 built with true. Id -4
            // is built with false and added only for the all-symptoms request, so the visible list
            // has four entries and the full list five.
            symptoms.add(new Symp(0, context.getString(R.string.symp_good), 3, true));
            symptoms.add(new Symp(-1, context.getString(R.string.symp_abdominal_cramps), 7, true));
            symptoms.add(new Symp(-2, context.getString(R.string.symp_breast_tenderness), 11, true));
            symptoms.add(new Symp(-3, context.getString(R.string.low_back_pain), 13, true));
            if (bForceAll)
                symptoms.add(new Symp(-4, context.getString(R.string.symp_diarrhea), 5, false));
        } else {
            try {
                symptoms = new ArrayList<>();
                JSONArray jSymptoms = new JSONArray(jsonData);
                for (int i = 0; i < jSymptoms.length(); i++) {
                    Symp symp = new Symp(jSymptoms.getJSONObject(i));
                    if (!bForceAll) {
                        if (symp.isEnabled()) {
                            symptoms.add(symp);
                        }
                    } else {
                        symptoms.add(symp);
                    }
                }
            } catch (JSONException e) {
                // Unparseable stored JSON falls back to the same defaults as empty storage. Any
                // symptoms parsed before the error are discarded, and the bad data is not
                // overwritten here.
                symptoms = new ArrayList<>();
                symptoms.add(new Symp(0, context.getString(R.string.symp_good), 3, true));
                symptoms.add(new Symp(-1, context.getString(R.string.symp_abdominal_cramps), 7, true));
                symptoms.add(new Symp(-2, context.getString(R.string.symp_breast_tenderness), 11, true));
                symptoms.add(new Symp(-3, context.getString(R.string.low_back_pain), 13, true));
                if (bForceAll)
                    symptoms.add(new Symp(-4, context.getString(R.string.symp_diarrhea), 5, false));
            }
        }
        return symptoms;
    }

    // renames default symptoms stored in any supported language to the selected language
    private static void translateSymptoms(BaseActivity activity) {
        // Nothing happens when there is no stored JSON or the language index is -1; both values
        // are captured before the thread starts, so later changes do not affect this run.
        String jsonData = SettingsUtils.getSymptomsJson(activity);
        final int languageIndex = LanguagePreferences.loadLanguageIndex(activity);
        if (!jsonData.equals("") && languageIndex != -1) {
            // The work runs on a new plain thread that the caller does not wait for, so symptoms
            // read right after setupSymptoms may still carry the old names.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // allNames maps a language index from 0 to 15 to a map from default
                        // symptom id (0 to -4) to that language's default name; table 0 holds the
                        // English names.
                        HashMap<Integer, HashMap<Integer, String>> allNames = new HashMap<>();
                        //default English
                        HashMap<Integer, String> codeNames = new HashMap<>();
                        codeNames.put(0, "Feel good");
                        codeNames.put(-1, "Abdominal cramps");
                        codeNames.put(-2, "Tender breasts");
                        codeNames.put(-3, "Low back pain");
                        codeNames.put(-4, "Diarrhea");
                        allNames.put(0, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Je me sens bien");
                        codeNames.put(-1, "Crampes abdominales");
                        codeNames.put(-2, "Seins douloureux");
                        codeNames.put(-3, "Douleurs lombaires");
                        codeNames.put(-4, "Diarrhée");
                        allNames.put(1, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Tutto a posto");
                        codeNames.put(-1, "Crampi Addominali");
                        codeNames.put(-2, "Seno dolorante");
                        codeNames.put(-3, "Dolori lombari");
                        codeNames.put(-4, "Diarrea");
                        allNames.put(2, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Gutes Gefühl");
                        codeNames.put(-1, "Bauchkrämpfe");
                        codeNames.put(-2, "Brustspannen");
                        codeNames.put(-3, "Schmerz im unteren Rücken");
                        codeNames.put(-4, "Durchfall");
                        allNames.put(3, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Me siento bien");
                        codeNames.put(-1, "Calambres abdominales");
                        codeNames.put(-2, "Dolor en los pechos");
                        codeNames.put(-3, "Dolor lumbar");
                        codeNames.put(-4, "Diarrea");
                        allNames.put(4, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "기분 좋음");
                        codeNames.put(-1, "복부경련");
                        codeNames.put(-2, "유방이 결림");
                        codeNames.put(-3, "요통");
                        codeNames.put(-4, "설사");
                        allNames.put(5, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "症状なし");
                        codeNames.put(-1, "腹痛");
                        codeNames.put(-2, "胸の張り");
                        codeNames.put(-3, "腰痛");
                        codeNames.put(-4, "下痢");
                        allNames.put(6, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "感覺不錯");
                        codeNames.put(-1, "腹部絞痛");
                        codeNames.put(-2, "乳房脹痛");
                        codeNames.put(-3, "腰痛");
                        codeNames.put(-4, "腹瀉");
                        allNames.put(7, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "感觉良好");
                        codeNames.put(-1, "腹部绞痛");
                        codeNames.put(-2, "乳房胀痛");
                        codeNames.put(-3, "腰痛");
                        codeNames.put(-4, "腹泻");
                        allNames.put(8, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "أشعر أنني بحالة جيدة");
                        codeNames.put(-1, "تشنجات البطن");
                        codeNames.put(-2, "ليونة الثدي");
                        codeNames.put(-3, "آلام أسفل الظهر");
                        codeNames.put(-4, "الإسهال");
                        allNames.put(9, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Всё хорошо");
                        codeNames.put(-1, "Спазмы в животе");
                        codeNames.put(-2, "Чувствительная грудь");
                        codeNames.put(-3, "Боль в пояснице");
                        codeNames.put(-4, "Диарея");
                        allNames.put(10, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Merasa baik");
                        codeNames.put(-1, "Kram perut");
                        codeNames.put(-2, "Kekenyalan Payudara");
                        codeNames.put(-3, "Sakit punggung");
                        codeNames.put(-4, "Diare");
                        allNames.put(11, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "İyi hissediyorum");
                        codeNames.put(-1, "Karın ağrısı");
                        codeNames.put(-2, "Meme duyarlılığı");
                        codeNames.put(-3, "Bel ağrısı");
                        codeNames.put(-4, "İshal");
                        allNames.put(12, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Me sinto bem");
                        codeNames.put(-1, "Cólicas abdominais");
                        codeNames.put(-2, "Mama com dor");
                        codeNames.put(-3, "Dores na lombar");
                        codeNames.put(-4, "Diarréia");
                        allNames.put(13, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Goed gevoel");
                        codeNames.put(-1, "Buikkrampen");
                        codeNames.put(-2, "Gespannen Borsten");
                        codeNames.put(-3, "Pijn in de onderrug");
                        codeNames.put(-4, "Diarree");
                        allNames.put(14, codeNames);

                        codeNames = new HashMap<>();
                        codeNames.put(0, "Czuję się dobrze");
                        codeNames.put(-1, "Skurcze brzucha");
                        codeNames.put(-2, "Bolesność piersi");
                        codeNames.put(-3, "Ból w dole pleców");
                        codeNames.put(-4, "Biegunka");
                        allNames.put(15, codeNames);

                        ArrayList<Symp> listSymptoms = new ArrayList<>();
                        JSONArray jSymptoms = new JSONArray(jsonData);
                        // isChanged records whether any name was replaced, so the JSON is written
                        // back only when something changed.
                        boolean isChanged = false;
                        for (int i = 0; i < jSymptoms.length(); i++) {
                            Symp symp = new Symp(jSymptoms.getJSONObject(i));
                            // For each default id: if the name already matches the target
                            // language, nothing happens; otherwise all 16 tables are searched, and
                            // the first match is replaced by the target name. For example, id -1
                            // named Crampi Addominali with languageIndex 0 becomes Abdominal
                            // cramps, while a name found in no table, such as one the user typed,
                            // is kept.
                            if (symp.getId() == 0) {
                                // An index with no table yields null here, so this call throws,
                                // the catch below prints the error, and nothing is saved.
                                String symName = allNames.get(languageIndex).get(0);
                                if (!symp.getName().equals(symName)) {
                                    // The bound 16 matches the tables 0 to 15, so a table added at
                                    // index 16 would not be searched unless all five of these
                                    // loops change.
                                    for (int j = 0; j < 16; j++) {
                                        if (symp.getName().equals(allNames.get(j).get(0))) {
                                            symp.setName(symName);
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (symp.getId() == -1) {
                                String symName = allNames.get(languageIndex).get(-1);
                                if (!symp.getName().equals(symName)) {
                                    for (int k = 0; k < 16; k++) {
                                        if (symp.getName().equals(allNames.get(k).get(-1))) {
                                            symp.setName(symName);
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (symp.getId() == -2) {
                                String symName = allNames.get(languageIndex).get(-2);
                                if (!symp.getName().equals(symName)) {
                                    for (int l = 0; l < 16; l++) {
                                        if (symp.getName().equals(allNames.get(l).get(-2))) {
                                            symp.setName(symName);
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (symp.getId() == -3) {
                                String symName = allNames.get(languageIndex).get(-3);
                                if (!symp.getName().equals(symName)) {
                                    for (int m = 0; m < 16; m++) {
                                        if (symp.getName().equals(allNames.get(m).get(-3))) {
                                            symp.setName(symName);
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (symp.getId() == -4) {
                                String symName = allNames.get(languageIndex).get(-4);
                                if (!symp.getName().equals(symName)) {
                                    for (int m = 0; m < 16; m++) {
                                        // Some names appear in more than one table, such as
                                        // Diarrea in tables 2 and 4; the first match wins, but the
                                        // result is the same target name either way.
                                        if (symp.getName().equals(allNames.get(m).get(-4))) {
                                            symp.setName(symName);
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Every symptom, changed or not, keeps its original position in the
                            // list.
                            listSymptoms.add(symp);
                        }
                        if (isChanged) {
                            JSONArray jArray = new JSONArray();
                            for (int i = 0; i < listSymptoms.size(); i++) {
                                jArray.put(listSymptoms.get(i).toJson());
                            }
                            // Written from the background thread; an exception anywhere in the
                            // pass is printed and leaves the stored JSON as it was.
                            SettingsUtils.setSymptomsJson(activity, jArray.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
