/*
 * Marker subtype of IInterface that declares no binder methods of its own.
 */
package app.remote;

import android.os.IInterface;

public interface RemoteService extends IInterface {}
