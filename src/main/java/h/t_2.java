package h;

/** A submenu. */
public class t_2 extends j_2 {
}
