/*
 * Turns the service callback into task completion. A non-null MessageTask becomes an AppSetIdInfo
 * from its id and scope, and a null one gives null info; either is passed with the status to
 * Logger.completeWithStatus for the stored completer.
 */
package com.google.android.gms.internal.appset;

import appset.AppSetIdInfo;
import appset.MessageTask;

import R.Logger;

import tasks.TaskCompleter;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

final class zzo extends zze {
   final TaskCompleter zza;

   public zzo(zzp owner, TaskCompleter completer) {
      super();
      this.zza = completer;
   }

   @Override
   public final void zzb(Status status, @Nullable MessageTask result) {
      AppSetIdInfo info;
      if (result != null) {
         info = new AppSetIdInfo(result.id, result.scope);
      } else {
         info = null;
      }

      Logger.completeWithStatus(status, info, this.zza);
   }
}
