// Stand-in for android.support.multidex.MultiDex (no registry serves it). On a JVM host every
// class is on one class path, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // all classes are already loadable: nothing to extract
    }
}
