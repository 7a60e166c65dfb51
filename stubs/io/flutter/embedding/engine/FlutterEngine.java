// Stand-in for the Flutter engine (not served, not rebuilt here): the engine. No Dart runs in it.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

import app.profile.ProfileInstallerBridge;

public class FlutterEngine {
    /** The Dart executor; its messenger carries the engine's channels. */
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine() {
        // Like Flutter's engine, set up the deferred-component channel.
        new ProfileInstallerBridge(dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
