/*
 * Client proxy for the binder interface named by the descriptor string passed to its base class.
 */
package com.google.android.gms.internal.appset;

import appset.AppSetRequest;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class zzg extends zza implements IInterface {
   public zzg(IBinder binder) {
      super(binder, "com.google.android.gms.appset.internal.IAppSetService");
   }

   public final void zzc(AppSetRequest request, zzf callback) {
      Parcel parcel = this.zza();
      zzc.zzb(parcel, request);
      zzc.zzc(parcel, callback);
      // The request is written before the callback, and the parcel is handed to zzb with code 1.
      this.zzb(1, parcel);
   }
}
