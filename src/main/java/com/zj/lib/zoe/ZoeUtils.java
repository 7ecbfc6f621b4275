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
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void decode(byte[] buff, int offset, int len, long salt) {
        try {
            if(loaded) {
                decodeNative(buff, offset, len, salt);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static native String readFileNative(String filepath);

    private static native void decodeNative(byte[] buff, int offset, int len, long salt);
}
