package c1;

/** Base of the compiled continuations: b is the completion that receives the result. */
public abstract class a_2 implements a1.d_2 {
    public final a1.d_2 b;

    public a_2(a1.d_2 completion) {
        this.b = completion;
    }

    /** Runs the body with the result it resumes with. */
    public abstract Object k(Object result);

    /** Releases the intercepted continuation; nothing is intercepted at this level. */
    public void m() {
    }
}
