package h;

/** Callbacks of a menu presenter. */
public interface o_2 {
    void a(j_2 menu, boolean allMenusAreClosing);

    boolean n(t_2 subMenu);
}
