package S;

import android.content.Context;

/** The configuration of an open helper: context, database name, callback and two flags. */
public final class b_2 {
    public final Context a;
    public final String b;
    public final Object c;
    public final boolean d;
    public final boolean e;

    public b_2(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.a = context;
        this.b = name;
        this.c = callback;
        this.d = useNoBackupDirectory;
        this.e = allowDataLossOnRecovery;
    }
}
