// Stand-in for Fabric, the crash-reporting service's SDK, which is not rebuilt here: it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Empty, unlike the real one, which sets up the given kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
