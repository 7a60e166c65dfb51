package a1;

import i1.p_2;

/**
 * Element of a context, keyed by b; lookup, key removal and combining all route through L1.h_2.
 */
public abstract class a_2 implements g_2 {
    public final h_2 b;

    public a_2(h_2 key) {
        this.b = key;
    }

    @Override
    public final Object e(Object initial, p_2 operation) {
        return operation.e(initial, this);
    }

    @Override
    public final h_2 getKey() {
        return b;
    }

    @Override
    public g_2 m(h_2 key) {
        return L1.h_2.m(this, key);
    }

    @Override
    public i_2 s(h_2 key) {
        return L1.h_2.u(this, key);
    }

    @Override
    public final i_2 t(i_2 context) {
        return L1.h_2.w(this, context);
    }
}
