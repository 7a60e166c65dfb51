package j1;

/** A function with a known arity. */
public interface e_2 {
    int a();
}
