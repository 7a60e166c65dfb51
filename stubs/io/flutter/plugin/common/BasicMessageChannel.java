// Stand-in for the Flutter engine (not served, not rebuilt here): a message channel, for its reply.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    /** A reply to a message. */
    public interface Reply {
        void reply(Object reply);
    }
}
