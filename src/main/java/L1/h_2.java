package L1;

import a1.b_2;
import a1.g_2;
import a1.i_2;
import a1.j_2;

/** Lookup, key removal and combining for a single context element. */
public final class h_2 {
    private h_2() {
    }

    public static g_2 m(g_2 element, a1.h_2 key) {
        return element.getKey().equals(key) ? element : null;
    }

    public static i_2 u(g_2 element, a1.h_2 key) {
        return element.getKey().equals(key) ? j_2.b : element;
    }

    public static i_2 w(g_2 element, i_2 context) {
        return context == j_2.b ? element : (i_2) context.e(element, new b_2(1));
    }
}
