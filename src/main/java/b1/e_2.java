package b1;

import a1.i_2;

import kotlin.ResultKt;

public final class e_2 extends c1.c_2 {
    @Override
    public final Object k(Object result) {
        // Result goes through ResultKt.throwOnFailure first, then is returned unchanged.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public e_2(a1.d_2 completion, i_2 context) {
        super(completion, context);
    }
}
