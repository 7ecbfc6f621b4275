/*
 * Builds a URL query string carrying the app name, a language tag such as en-US, the recipient
 * email, and a data field. The data field holds the user's password, AES-encrypted and written as
 * hex. The key is the first 16 characters of the MD5 hex of "email=" plus the email. Null is
 * returned when the hash is too short or encryption fails.
 */
package app.backup;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Locale;

import app.crypto.AesCrypto;
import app.crypto.Md5Hasher;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class PasswordEmailUrl {

    public static String buildPasswordEmailUrl(Context context, User user) {
        StringBuffer stringBuffer = new StringBuffer();
        String email = user.getEmail();
        String password = user.getPassword();
        stringBuffer.append("app=");
        // The one-argument URLEncoder.encode uses the platform default charset.
        stringBuffer.append(URLEncoder.encode(context.getString(R.string.app_name)));
        stringBuffer.append("&lang=");
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // With an empty language no tag is added at all, even if a country is set, and the value
        // after lang= stays empty.
        if (language != null && !language.equals("")) {
            stringBuffer.append(language);
            if (!(country == null || country.equals(""))) {
                stringBuffer.append("-" + country);
            }
        }
        stringBuffer.append("&to=");
        stringBuffer.append(URLEncoder.encode(email));
        stringBuffer.append("&data=");
        String md5Hex = new Md5Hasher().md5Hex("email=" + email);
        if (md5Hex == null || md5Hex.equals("") || md5Hex.length() < 16) {
            return null;
        }
        // The key depends only on the email, so the same email and password always give the same
        // data value.
        byte[] aesEncrypt = AesCrypto.aesEncrypt(md5Hex.substring(0, 16), password);
        if (aesEncrypt == null) {
            return null;
        }
        stringBuffer.append(AesCrypto.toHex(aesEncrypt));
        return stringBuffer.toString();
    }
}
