// Stand-in for Fabric: with() only remembers that it was started; it reports nowhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric instance;

    public static Fabric with(Context context, Kit... kits) {
        // Starts no kits.
        instance = new Fabric();
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
