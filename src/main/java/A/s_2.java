package A;

import java.io.Serializable;

/** Callbacks of a profile install: its result code with data, and the compressed-profile note. */
public interface s_2 {
    void d(int code, Serializable data);

    void f();
}
