/*
 * Static accessors that each return one java.nio.file StandardOpenOption constant (READ, WRITE,
 * CREATE, TRUNCATE_EXISTING); the private constructor keeps the class from being instantiated.
 */
package org.apache.tika.utils;

import java.nio.file.StandardOpenOption;

/** Out-of-line accessors of java.nio.file option constants. */
public final class a_2 {
    private a_2() {
    }

    public static StandardOpenOption f() {
        return StandardOpenOption.READ;
    }

    public static StandardOpenOption k() {
        return StandardOpenOption.WRITE;
    }

    public static StandardOpenOption l() {
        return StandardOpenOption.CREATE;
    }

    public static StandardOpenOption m() {
        return StandardOpenOption.TRUNCATE_EXISTING;
    }
}
