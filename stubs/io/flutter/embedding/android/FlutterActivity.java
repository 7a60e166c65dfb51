// Stand-in for the Flutter engine (not served, not rebuilt here): the Flutter activity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** The engine made in onCreate, or null before it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Called once the engine exists, so the app can register its channels on it. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
