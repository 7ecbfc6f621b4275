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
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(filepath).toPath()), "UTF-8");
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
