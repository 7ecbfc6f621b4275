/*
 * Interface declaring two int-returning methods, c() and getValue(), with no defaults.
 */
package kotlin.text;

interface e_2 {
    int c();

    int getValue();
}
