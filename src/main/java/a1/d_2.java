package a1;

/** A continuation, running in its context. */
public interface d_2 {
    i_2 getContext();
}
