// Stand-in for the crash-reporting SDK's start-up entry point (Fabric); records nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        // The kits are ignored here, while the real SDK starts them.
        return new Fabric();
    }
}
