/*
 * Converts Android display units to pixels, and rounds or converts temperatures between Celsius
 * and Fahrenheit with BigDecimal. The methods are static and independent. formatTemperature takes
 * Celsius input and toCelsius produces it, and a unit code other than 0 or 1 makes either of them
 * return 0.0.
 */
package app.backup;

import android.content.Context;
import android.util.TypedValue;

import java.math.BigDecimal;

public class UnitConverter {

    public static int spToPx(float spValue, Context context) {

        // The cast truncates the float from applyDimension, so 14.9 pixels becomes 14.
        return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, then 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String formatDecimal(int scale, double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so formatDecimal(2,
        // 2.675) rounds half up from 2.675 and returns "2.68".
        return (BigDecimal.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }
    /**
     * 將輸入的攝氏溫度(t)轉換成對應單位之溫度並四捨五入
     * @param v1 (0:溫度格式為攝氏,1:溫度格式為華氏)
     * @param v2 小數位數
     */
    public static double formatTemperature(double t, int v1, int v2) {

        double value = 0.0;
        BigDecimal _temperature = BigDecimal.valueOf(t);

        switch (v1) {
            case 0:
                value = _temperature.setScale(v2, BigDecimal.ROUND_HALF_UP).doubleValue();
                break;
            case 1:
                // The division keeps 5 decimal places before 32 is added and the result is rounded
                // to v2 places. For example, 36.5 with v2 = 1 gives 328.5, then 65.70000, then
                // 97.70000, and finally 97.7.
                BigDecimal _temperatureF = _temperature
                        .multiply(new BigDecimal(9.0))
                        .divide(new BigDecimal(5.0), 5, BigDecimal.ROUND_HALF_UP)
                        .add(new BigDecimal(32.0));

                value = _temperatureF
                        .setScale(v2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                break;
        }

        return  value;
    }

    /**
     * 將輸入的溫度(t)的單位(v)轉換成攝氏
     * @param v (0:溫度格式為攝氏,1:溫度格式為華氏)
     */
    public static double toCelsius(double t, int v) {

        double value = 0.0;
        switch (v) {
            case 0:
                // Celsius input is returned as is, without rounding.
                value = t;
                break;
            case 1:
                // new BigDecimal(t) uses the exact binary value of the double, and the result
                // keeps 5 decimals with no further rounding. For example, 97.7 minus 32, times 5,
                // divided by 9 gives 36.50000.
                BigDecimal _temperatureC =  new BigDecimal(t).
                        add(new BigDecimal(-32.0))
                        .multiply(new BigDecimal(5.0))
                        .divide(new BigDecimal(9.0), 5, BigDecimal.ROUND_HALF_UP);
                value = _temperatureC.doubleValue();
                break;
        }

        return  value;
    }
}
