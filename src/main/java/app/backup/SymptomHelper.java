/*
 * Maps recorded symptom and cervix readings to Android string and drawable resource IDs for
 * display. One method builds an ordered table of six symptom entries keyed 0 to 5, each a small
 * map holding a name string resource and an image resource. The other two methods pick a single
 * drawable, either for a Note's cervical position and cervix value or for a texture code. All
 * methods are static, keep no state, and fall back to a middle icon for any code they do not list.
 */
package app.backup;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.Note;

public class SymptomHelper {

    /**
     * Builds a fresh table on every call, so callers may change the returned maps without
     * affecting later calls. The LinkedHashMap keeps insertion order, so iterating it yields keys
     * 0 through 5 in sequence.
     */
    public static LinkedHashMap<Integer, HashMap<String, Integer>> getSymptomList() {

        LinkedHashMap<Integer, HashMap<String, Integer>> symptomList = new LinkedHashMap<>();

        // Each entry map uses exactly two keys: "name" for a string resource ID and "img" for a
        // drawable resource ID. Readers must look them up by these literal keys.
        HashMap<String, Integer> symp_dry = new HashMap<>();
        symp_dry.put("name", R.string.symp_dry);
        symp_dry.put("img", R.drawable.icon_symp_dry);
        symptomList.put(0, symp_dry);

        HashMap<String, Integer> symp_sticky = new HashMap<>();
        symp_sticky.put("name", R.string.symp_sticky);
        symp_sticky.put("img", R.drawable.icon_symp_sticky);
        symptomList.put(1, symp_sticky);

        HashMap<String, Integer> symp_creamy = new HashMap<>();
        symp_creamy.put("name", R.string.symp_creamy);
        symp_creamy.put("img", R.drawable.icon_symp_creamy);
        symptomList.put(2, symp_creamy);

        HashMap<String, Integer> symp_watery = new HashMap<>();
        symp_watery.put("name", R.string.symp_watery);
        symp_watery.put("img", R.drawable.icon_symp_watery);
        symptomList.put(3, symp_watery);

        HashMap<String, Integer> symp_egg_white = new HashMap<>();
        symp_egg_white.put("name", R.string.symp_egg_white);
        symp_egg_white.put("img", R.drawable.icon_symp_egg_white);
        symptomList.put(4, symp_egg_white);

        HashMap<String, Integer> cm_unusual = new HashMap<>();
        cm_unusual.put("name", R.string.cm_unusual);
        cm_unusual.put("img", R.drawable.icon_cm_unusual);
        // Key 5 is the last entry, so get on the returned map gives null for any integer key
        // outside 0 to 5.
        symptomList.put(5, cm_unusual);

        return symptomList;
    }

    /**
     * Chooses among nine drawables with two nested switches. The outer switch on
     * getCervicalPosition picks the ic_cm_l, ic_cm_m or ic_cm_h group, and the inner switch on
     * getCervix picks the c, o or m ending. For example, position 3 with cervix 1 gives ic_cm_hc,
     * while position 7 with cervix 5 falls to the defaults on both levels and gives ic_cm_mm.
     */
    public static int getCervicalMucusIcon(Note note) {
        // Every outer and inner path assigns icon, which is why the compiler accepts returning it
        // without an initial value.
        int icon;
        switch (note.getCervicalPosition()) {
            case 1:
                // Cervix 0, 2 and every value other than 1 or 3 share the icon ending in m; the
                // same rule repeats in each group.
                switch (note.getCervix()) {
                    case 1:
                        icon = R.drawable.ic_cm_lc;
                        break;
                    case 3:
                        icon = R.drawable.ic_cm_lo;
                        break;
                    case 0:
                    case 2:
                    default:
                        icon = R.drawable.ic_cm_lm;
                        break;
                }
                break;
            // Placing default before case 2 does not change matching, which is by value. Any
            // position other than 1 or 3, including 0 and negatives, takes this group.
            default:
            case 2:
                switch (note.getCervix()) {
                    case 1:
                        icon = R.drawable.ic_cm_mc;
                        break;
                    case 3:
                        icon = R.drawable.ic_cm_mo;
                        break;
                    case 0:
                    case 2:
                    default:
                        icon = R.drawable.ic_cm_mm;
                        break;
                }
                break;
            case 3:
                switch (note.getCervix()) {
                    case 1:
                        icon = R.drawable.ic_cm_hc;
                        break;
                    case 3:
                        icon = R.drawable.ic_cm_ho;
                        break;
                    case 0:
                    case 2:
                    default:
                        icon = R.drawable.ic_cm_hm;
                        break;
                }
                break;
        }

        return icon;
    }

    /**
     * Maps a texture code to one of three icons: 1 gives soft, 3 gives firm, and 2 or any other
     * value gives medium. For example, 0 and 4 both return ic_texture_medium.
     */
    public static int getTextureIcon(int texture) {

        int icon;

        switch (texture) {
            default:
            case 2:
                icon = R.drawable.ic_texture_medium;
                break;
            case 1:
                icon = R.drawable.ic_texture_soft;
                break;
            case 3:
                icon = R.drawable.ic_texture_firm;
                break;
        }

        return icon;
    }
}
