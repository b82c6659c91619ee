/*
 * Binder proxy on zza that passes the remote IBinder and its interface descriptor straight to the
 * superclass.
 */
package app.remote;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

public final class RemoteServiceProxy extends zza implements RemoteService {
    public RemoteServiceProxy(IBinder iBinder, String interfaceDescriptor) {
        super(iBinder, interfaceDescriptor);
    }
}
