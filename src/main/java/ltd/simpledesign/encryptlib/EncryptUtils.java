/*
 * Binds the native library "utils-lib" when the class is first initialised. encrypt and decrypt
 * pass their Context and string unchanged to private native encode and decode.
 */
package ltd.simpledesign.encryptlib;

import android.content.Context;

public class EncryptUtils {
    static {
        // Runs once per class load, before any instance method can reach the native methods. If
        // the library cannot be loaded, class initialisation fails.
        System.loadLibrary("utils-lib");
    }

    public String decrypt(Context context, String str) {
        return decode(context, str);
    }

    public String encrypt(Context context, String str) {
        return encode(context, str);
    }

    private native String decode(Context context, String str);

    private native String encode(Context context, String str);
}
