// Stand-in for the Flutter engine (not served, not rebuilt here): the key-event response handler.
package D0;

public interface y_2 {
    void a(boolean handled);
}
