/*
 * Wraps an error message; toString gives it back, showing null as "null".
 */
package app.request;

public class AdError {

    private String text;

    public AdError(String msg) {
        text = msg;
    }

    @Override
    public String toString() {
        return "" + text;
    }
}
