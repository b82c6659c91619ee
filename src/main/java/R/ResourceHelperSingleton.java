/*
 * Lazily creates one shared ResourceHelper under a lock on the static instance. Every later call
 * returns that same helper, whatever context it passes.
 */
package R;

import android.content.Context;

public final class ResourceHelperSingleton {
    public ResourceHelper helper = null;

    public ResourceHelperSingleton() {
    }

    public static final ResourceHelperSingleton instance = new ResourceHelperSingleton();

    public static ResourceHelper getHelper(Context context) {

        synchronized (instance) {
            if (instance.helper == null) {
                //just make it sure we get application context on that container.
                Context mContext;
                // The application context is preferred so the long-lived helper holds no
                // short-lived context; the given context is used only when that is null.
                if (context.getApplicationContext() != null) {
                    mContext = context.getApplicationContext();
                } else {
                    mContext = context;
                }

                instance.helper = new ResourceHelper(mContext);
            }

            return instance.helper;
        }
    }
}
