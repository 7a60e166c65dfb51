package h;

/** A menu. */
public class j_2 {
}
