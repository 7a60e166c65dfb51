// Stand-in for the Flutter engine (not served, not rebuilt here): the injector of the engine's
// services. This stand-in injects none.
package io.flutter;

public final class FlutterInjector {
    private static final FlutterInjector instance = new FlutterInjector();

    public static FlutterInjector instance() {
        return instance;
    }
}
