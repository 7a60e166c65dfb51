package a1;

/** An element of a context: itself a context that holds only itself, under its key. */
public interface g_2 extends i_2 {
    h_2 getKey();
}
