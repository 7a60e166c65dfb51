// Stand-in for the Flutter engine (not served, not rebuilt here): the Dart executor, which is its
// own messenger. No Dart runs: calls sent to Dart are kept in sent, and handlers registered per
// channel are kept in handlers, where a launcher or a test plays Dart by handing them calls.
package io.flutter.embedding.engine.dart;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** Method-call handlers by channel name. */
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls sent to Dart, in order, each under its channel name. */
    public final List<Map.Entry<String, MethodCall>> sent = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        sent.add(new AbstractMap.SimpleImmutableEntry<>(channel, call));
    }
}
