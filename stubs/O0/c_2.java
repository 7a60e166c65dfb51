// Stand-in for the Flutter engine (not served, not rebuilt here): a reply to a message.
package O0;

public interface c_2 {
    void c(Object message);
}
