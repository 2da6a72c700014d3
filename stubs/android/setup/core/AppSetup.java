package setup.core;

import android.content.Context;

/**
 * Stand-in for an outside initializer that no registry serves. It has nothing of the app's to set
 * up, so it does nothing.
 */
public class AppSetup {

    public static void initialize(Context context) {
    }
}
