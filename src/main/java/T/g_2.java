package T;

import android.content.Context;

/** The framework's open helper, built from a configuration's values. */
public final class g_2 implements S.d_2 {
    public final S.b_2 a;

    public g_2(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.a = new S.b_2(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery);
    }
}
