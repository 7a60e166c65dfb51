package J1;

/** Looks a value up by name. */
public interface a_2 {
    b_2 e(String name);
}
