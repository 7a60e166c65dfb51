package A;

import java.io.Serializable;

/** Callbacks of a profile install: its result code with data, and the compressed-profile note. */
public interface DiagnosticsCallback {
    void onResultReceived(int code, Serializable data);

    void onDiagnosticReceived();
}
