package U0;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads serialized objects from a stream. */
public class N_2 extends ObjectInputStream {
    public N_2(InputStream in) throws IOException {
        super(in);
    }
}
