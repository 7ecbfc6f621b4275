/*
 * Builds debug-only ad order strings as JSON-style arrays of short codes: one list for native
 * placements and one for full-screen placements. Each list includes a code only when its public
 * static flag is true. The flags are mutable global state shared by every caller and read at call
 * time, so toggling one changes the next string built. Both builders emit codes in a fixed order,
 * log the raw text, and return it with the trailing comma removed. They return an empty string
 * when AppPrefs.isDebugMode reports false.
 */
package app.backup;

import android.content.Context;
import android.util.Log;

/**
 * Класс для управления порядком рекламы (AdOrder) в debug-режиме.
 * Позволяет формировать массив порядка рекламы для разных блоков (полная реклама, native и т.д.).
 */
public class AdOrderDebug {
    /**
     * These flags are read by getDebugFullAdOrder, and each one gates a single code in the
     * full-screen list.
     */
    public static boolean fullInterstitialHighEnabled = true;
    public static boolean altInterstitialHighEnabled = true;
    public static boolean altInterstitialRewardEnabled = true;
    public static boolean vkEnabled = true;
    public static boolean stInterstitialEnabled = true;

    /**
     * These flags are read by getDebugAdOrder; stBannerNativeEnabled gates two codes at once, and
     * vkOrderEnabled is separate from vkEnabled, so vk can be toggled in each list independently.
     */
    public static boolean fullNativeHighEnabled = true;
    public static boolean altNativeHighEnabled = true;
    public static boolean altNativeRewardEnabled = true;
    public static boolean vkOrderEnabled = true;
    public static boolean stBannerNativeEnabled = true;

    /**
     * This flag is read only by getDebugAdOrder, so it has no effect on the full-screen list.
     */
    public static boolean sEnabled = true;

    /**
     * Формирует массив порядка рекламы для native-блоков (AdOrder) в формате JSON-array.
     * В debug-режиме возвращает массив из включённых кодов "a-n-h", "a-n-r", "f-n-h", "vk", "st-b", "st-n", "s",
     * иначе пустую строку.
     *
     * @param context контекст приложения
     * @return строка с массивом порядка рекламы (например, ["a-n-h","a-n-r","f-n-h","vk"])
     */
    public static String getDebugAdOrder(Context context) {
        if (AppPrefs.isDebugMode(context)) {
            // Every enabled code is appended as a quoted entry followed by a comma, leaving a
            // trailing comma for the replace below to remove; with only a-n-h and vk enabled, the
            // builder holds ["a-n-h","vk",] and the result is ["a-n-h","vk"].
            StringBuilder result = new StringBuilder();
            result.append("[");

            if (altNativeHighEnabled) {
                result.append("\"");
                result.append("a-n-h");
                result.append("\",");
            }
            if (altNativeRewardEnabled) {
                result.append("\"");
                result.append("a-n-r");
                result.append("\",");
            }
            if (fullNativeHighEnabled) {
                result.append("\"");
                result.append("f-n-h");
                result.append("\",");
            }
            if (vkOrderEnabled) {
                result.append("\"");
                result.append("vk");
                result.append("\",");
            }

            if (stBannerNativeEnabled) {
                result.append("\"");
                result.append("st-b");
                result.append("\",");
                result.append("\"");
                result.append("st-n");
                result.append("\",");
            }

            if (sEnabled) {
                result.append("\"");
                result.append("s");
                result.append("\",");
            }

            // If every flag is false the builder holds [] with no comma, and the replace leaves it
            // unchanged.
            result.append("]");
            // The log receives the text before the trailing comma is removed.
            Log.e("ad_log", "getDebugAdOrder: " + result.toString());

            // Удаляем лишнюю запятую перед закрывающей скобкой
            return result.toString().replace(",]", "]");
        }
        // Outside debug mode the caller gets an empty string, not an empty array.
        return "";
    }

    /**
     * Формирует массив порядка рекламы для полноэкранных блоков (full interstitial) в формате JSON-array.
     * В debug-режиме возвращает массив из включённых кодов "f-i-h", "a-i-h", "a-i-r", "vk", "st-i",
     * иначе пустую строку.
     *
     * @param context контекст приложения
     * @return строка с массивом порядка рекламы (например, ["f-i-h","a-i-h","a-i-r","vk"])
     */
    public static String getDebugFullAdOrder(Context context) {
        if (AppPrefs.isDebugMode(context)) {
            StringBuilder result = new StringBuilder();
            result.append("[");

            // This uses the same appending scheme as getDebugAdOrder, but f-i-h leads this list,
            // whereas a-n-h leads the native one.
            if (fullInterstitialHighEnabled) {
                result.append("\"");
                result.append("f-i-h");
                result.append("\",");
            }
            if (altInterstitialHighEnabled) {
                result.append("\"");
                result.append("a-i-h");
                result.append("\",");
            }
            if (altInterstitialRewardEnabled) {
                result.append("\"");
                result.append("a-i-r");
                result.append("\",");
            }
            if (vkEnabled) {
                result.append("\"");
                result.append("vk");
                result.append("\",");
            }
            if (AdOrderDebug.stInterstitialEnabled) {
                result.append("\"");
                result.append("st-i");
                result.append("\",");
            }

            result.append("]");
            // As in the native builder, the logged text still carries the trailing comma that the
            // return strips.
            Log.e("ad_log", "getDebugFullAdOrder: " + result.toString());

            // Удаляем лишнюю запятую перед закрывающей скобкой
            return result.toString().replace(",]", "]");
        }
        return "";
    }
}
