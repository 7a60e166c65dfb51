// Stand-in for the Flutter engine (not served, not rebuilt here): the messenger that carries
// channels. Nothing crosses a wire here, so calls pass as they are, not encoded.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
