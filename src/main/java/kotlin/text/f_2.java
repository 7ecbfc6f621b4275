/*
 * Stateless static facade that extends r and forwards each call unchanged to p, o or g_2. Every
 * method passes its arguments straight through and returns the callee's result, including the
 * trailing int and Object arguments, which are never inspected here. Overloads share the names a
 * and b and are told apart only by parameter types. So what each method returns or throws is
 * decided entirely by the forwarded-to class.
 */
package kotlin.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class f_2 extends r {
    public static String a(String text, char ch, String other, int mask, Object marker) {
        return p.a(text, ch, other, mask, marker);
    }

    public static String a(String text, String first, String second, int mask, Object marker) {
        return p.a(text, first, second, mask, marker);
    }

    public static String a(String text, String first, String second, boolean flag, int mask, Object marker) {
        return o.a(text, first, second, flag, mask, marker);
    }

    /**
     * Declares IOException only because the forwarded call may throw it while writing to the
     * Appendable. Nothing is caught here.
     */
    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> converter)
            throws IOException {
        g_2.a(appendable, element, converter);
    }

    public static boolean a(String text, String other, boolean flag, int mask, Object marker) {
        return o.a(text, other, flag, mask, marker);
    }

    public static String b(String text, char ch, String other, int mask, Object marker) {
        return p.b(text, ch, other, mask, marker);
    }

    public static boolean b(String text, String other, boolean flag) {
        return o.b(text, other, flag);
    }

    public static boolean b(String text, String other, boolean flag, int mask, Object marker) {
        return o.b(text, other, flag, mask, marker);
    }
}
