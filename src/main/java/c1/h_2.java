package c1;

import a1.j_2;

public abstract class h_2 extends a_2 {
    public h_2(a1.d_2 completion) {
        super(completion);
        // Any completion with a non-empty context is rejected, matching getContext, which always
        // returns the empty one. A null completion (the initial lambda object) is not checked.
        if (completion != null && completion.getContext() != j_2.b) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final a1.i_2 getContext() {
        return j_2.b;
    }
}
