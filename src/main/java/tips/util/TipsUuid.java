package tips.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/** A random id of this installation, made once and kept in the tips preferences. */
public class TipsUuid {

    public static String getOrCreateUuid(Context context) {
        String uuid = TipsPrefs.getInstance(context).getString("pref_key_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            TipsPrefs.getInstance(context).putString("pref_key_uuid", uuid);
        }
        return uuid;
    }
}
