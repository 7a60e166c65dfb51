package M;

/** Callbacks of four whole numbers, and of three with a flag. */
public interface e_2 {
    void c(int first, int second, int third, boolean flag);

    void g(int first, int second, int third, int fourth);
}
