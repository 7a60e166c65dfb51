package b1;

import app.internal.h_2;

import alarm.f_2;

public final class d_2 extends h_2 {
    @Override
    public final Object k(Object result) {
        // Result goes through f_2.y first, then is returned unchanged.
        f_2.y(result);
        return result;
    }

    public d_2(a1.d_2 completion) {
        super(completion);
    }
}
