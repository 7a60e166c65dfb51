package T;

import android.content.Context;

/** The framework's open helper, built from a configuration's values. */
public final class g_2 implements S.d_2 {
    public final Context a;
    public final String b;
    public final Object c;
    public final boolean d;
    public final boolean e;

    public g_2(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.a = context;
        this.b = name;
        this.c = callback;
        this.d = useNoBackupDirectory;
        this.e = allowDataLossOnRecovery;
    }
}
