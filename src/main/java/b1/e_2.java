package b1;

import app.context.i_2;

import alarm.f_2;

public final class e_2 extends c1.c_2 {
    @Override
    public final Object k(Object result) {
        // Result goes through f_2.y first, then is returned unchanged.
        f_2.y(result);
        return result;
    }

    public e_2(a1.d_2 completion, i_2 context) {
        super(completion, context);
    }
}
