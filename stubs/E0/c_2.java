// Stand-in for the Flutter engine (not served, not rebuilt here): the engine. No Dart runs in it.
package E0;

import F0.b_2;

import app.profile.ProfileInstallerBridge;

public class c_2 {
    /** The Dart executor; its messenger carries the engine's channels. */
    public final b_2 c = new b_2();

    public c_2() {
        // Like Flutter's engine, set up the deferred-component channel.
        new ProfileInstallerBridge(c);
    }
}
