// Stand-in for the crash-reporting SDK's start-up entry point (Fabric, obfuscated as b.a.a.a.f); records nothing.
package b.a.a.a;

import android.content.Context;

public class f {
    private f() {
    }

    public static f a(Context context, Object... kits) {
        return new f();
    }
}
