package J1;

/** A value looked up by name. */
public class b_2 {
}
