/*
 * Encrypts a string with AES in CBC mode, without cipher padding, after turning its UTF-8 bytes
 * into lowercase hex and padding with NUL characters.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking with 0xFF maps
     * negative bytes correctly, so -1 becomes "ff".
     */
    public static String toHex(byte[] data) {
        char[] toHex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            result[2 * i] = toHex[v >>> 4];
            result[2 * i + 1] = toHex[v & 0x0F];
        }
        return new String(result);
    }

    /**
     * Appends between 1 and 16 NULs: length 20 gets 12 to reach 32, and length 32 gets a full 16
     * to reach 48.
     */
    private static String fillPlaintext(String plainText) {
        int len = 16 - plainText.length() % 16;
        for (int i = 0; i < len; i++) {
            plainText = plainText + "\0";
        }
        return plainText;
    }

    public static byte[] aesEncrypt(String secretkey, String strIn) {
        try {
            Cipher ci = Cipher.getInstance("AES/CBC/NoPadding");
            // Hex and NUL are one byte each in UTF-8, so the padded length is a multiple of the
            // 16-byte block that NoPadding requires.
            strIn = fillPlaintext(toHex(strIn.getBytes("UTF-8")));
            byte[] inpBytes = strIn.getBytes("UTF-8");

            SecretKeySpec key = new SecretKeySpec(secretkey.getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(secretkey.getBytes("UTF-8"), 0, 16);
            ci.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return ci.doFinal(inpBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
