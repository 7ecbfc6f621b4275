/*
 * Computes MD5 digests of strings as 32-character lowercase hex.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public String md5Hex(String message) {
        try {
            MessageDigest md =MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset; an empty string is returned if MD5 is unavailable.
            md.update(message.getBytes(), 0, message.getBytes().length);
            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer strBuf = new StringBuffer(bytes.length * 2);

            for(int i = 0; i < bytes.length; ++i) {
                this.appendHexByte(strBuf, bytes[i]);
            }

            return strBuf.toString();
        }
    }

    private void appendHexByte(StringBuffer sb, byte b) {
        // The & 15 after the shift discards sign extension, so byte -1 maps to "ff".
        sb.append("0123456789abcdef".charAt(b >> 4 & 15));
        sb.append("0123456789abcdef".charAt(b & 15));
    }
}
