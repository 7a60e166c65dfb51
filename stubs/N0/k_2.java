// Stand-in for the Flutter engine (not served, not rebuilt here): a method call's result.
package N0;

public interface k_2 {
    void a(String errorCode, String errorMessage, Object errorDetails);

    void b();

    void c(Object value);
}
