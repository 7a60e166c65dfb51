// Stand-in for the Flutter engine (not served, not rebuilt here): the Flutter activity.
package D0;

import android.app.Activity;
import android.os.Bundle;

import E0.c_2;

public class d_2 extends Activity {
    /** The activity's delegate; its engine is made in onCreate. */
    public final Delegate h = new Delegate();

    public static final class Delegate {
        public c_2 b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h.b = new c_2();
        configureFlutterEngine(h.b);
    }

    /** Called once the engine exists, so the app can register its channels on it. */
    public void configureFlutterEngine(c_2 flutterEngine) {
    }
}
