// Stand-in for the Flutter engine (not served, not rebuilt here): the standard method codec.
// Nothing crosses a wire here, so it encodes nothing.
package io.flutter.plugin.common;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
