/*
 * Runs the call once a client exists. It casts the client to zzd, takes its zzg service and sends
 * an AppSetRequest with both fields null, answering through a zzo that completes the given
 * TaskCompleter.
 */
package com.google.android.gms.internal.appset;

import appset.AppSetRequest;

import tasks.TaskCompleter;

import com.google.android.gms.common.api.internal.t_2;
import com.google.android.gms.common.internal.f_2;

public final class zzm implements t_2 {
   public final zzp zza;

   public zzm(zzp zza) {
      this.zza = zza;
   }

   @Override
   public final void accept(Object client, Object taskSource) {
      zzp zza = this.zza;
      f_2 gmsClient = (zzd) client;
      TaskCompleter completer = (TaskCompleter) taskSource;
      ((zzg) gmsClient.getService()).zzc(new AppSetRequest(null, null), new zzo(zza, completer));
   }
}
