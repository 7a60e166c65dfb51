/*
 * Holds a shared zero-length OpenOption array, built once at class initialization after a fixed
 * series of static calls.
 */
package app.files;

import java.nio.file.OpenOption;

public abstract class FileOpenOptions {
    public static final OpenOption[] EMPTY_OPTIONS;

    static {
        // Invoked for their side effects during class initialization.
        org.apache.tika.utils.a_2.f();
        org.apache.tika.utils.a_2.k();
        org.apache.tika.utils.a_2.f();
        org.apache.tika.utils.a_2.l();
        org.apache.tika.utils.a_2.m();
        // Assigned last, so any call above that throws fails class initialization before the array
        // exists.
        EMPTY_OPTIONS = new OpenOption[0];
    }
}
