package b1;

import c1.h_2;

import kotlin.ResultKt;

public final class d_2 extends h_2 {
    @Override
    public final Object k(Object result) {
        // Result goes through ResultKt.throwOnFailure first, then is returned unchanged.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public d_2(a1.d_2 completion) {
        super(completion);
    }
}
