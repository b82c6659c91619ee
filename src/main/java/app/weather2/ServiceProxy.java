/*
 * Binder-backed client that passes its IBinder and string unchanged to ServiceClientBase.
 */
package app.weather2;

import android.os.IBinder;

import com.google.android.gms.internal.base.ServiceClientBase;

public final class ServiceProxy extends ServiceClientBase {
    public ServiceProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
