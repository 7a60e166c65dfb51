package L1;

/** The shared instance of J1.b_2. */
public final class b_2 extends J1.b_2 {
    public static final b_2 b = new b_2();

    private b_2() {
    }
}
