package a1;

import i1.p_2;

import java.io.Serializable;

/** A context of two or more elements: left holds the earlier ones, element the last. */
public final class c_2 implements i_2, Serializable {
    public final g_2 b;
    public final i_2 c;

    public c_2(g_2 element, i_2 left) {
        this.b = element;
        this.c = left;
    }

    @Override
    public final Object e(Object initial, p_2 operation) {
        return operation.e(c.e(initial, operation), b);
    }

    @Override
    public final g_2 m(h_2 key) {
        g_2 found = b.m(key);
        return found != null ? found : c.m(key);
    }

    @Override
    public final i_2 s(h_2 key) {
        if (b.m(key) != null) {
            return c;
        }
        i_2 left = c.s(key);
        if (left == c) {
            return this;
        }
        return left == j_2.b ? b : new c_2(b, left);
    }

    @Override
    public final i_2 t(i_2 context) {
        return context == j_2.b ? this : (i_2) context.e(this, new b_2(1));
    }

    @Override
    public final String toString() {
        return "[" + e("", new b_2(0)) + "]";
    }
}
