package S;

/** Makes an open helper from a configuration. */
public interface c_2 {
    d_2 h(b_2 configuration);
}
