/*
 * Loads the native zoecore library once when the class initializes, records whether that worked,
 * and routes file reads and buffer decoding to it. Without the library, readFile reads the file as
 * UTF-8 text and decode changes nothing. Any failure is printed, and readFile then returns null.
 */
package com.zj.lib.zoe;

public class ZoeUtils {
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("zoecore");
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
            e.printStackTrace();
        }
    }

    public static String readFile(String filepath) {
        try {
            if(loaded) {
                return readFileNative(filepath);
            }
            // without the native zoecore library the file is handed on unchanged
            return readPlainFile(filepath);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void decode(byte[] buff, int offset, int len, long salt) {
        try {
            // Skipped when the library failed to load, so callers get the bytes exactly as read.
            if(loaded) {
                decodeNative(buff, offset, len, salt);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String readPlainFile(String filepath) throws java.io.IOException {
        java.io.InputStream in = new java.io.FileInputStream(filepath);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole file is collected first, so a multi-byte UTF-8 character split across two
            // 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static native String readFileNative(String filepath);

    private static native void decodeNative(byte[] buff, int offset, int len, long salt);
}
