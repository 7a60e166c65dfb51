// Stand-in for the Flutter engine (not served, not rebuilt here): the standard method codec.
// Nothing crosses a wire here, so it encodes nothing.
package O0;

public final class q_2 {
    public static final q_2 a = new q_2();
}
