package m;

/** A value holder made with its initial value. */
public final class e_2 {
    public final int a;

    public e_2(int initial) {
        this.a = initial;
    }
}
