// Stand-in for the Flutter engine (not served, not rebuilt here): the key-event channel, for its
// response handler.
package io.flutter.embedding.engine.systemchannels;

public final class KeyEventChannel {
    /** Told whether the framework handled a key event. */
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
