/*
 * Binder callback that receives a call's status together with a result that may be null.
 */
package com.google.android.gms.internal.appset;

import appset.MessageTask;

import android.os.IInterface;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

public interface zzf extends IInterface {
   void zzb(Status status, @Nullable MessageTask result);
}
