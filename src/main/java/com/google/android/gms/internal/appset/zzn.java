/*
 * Client factory for this API. buildClient casts the options to d, so they must be null or a d or
 * it throws, and it returns a zzd built from the context, looper, settings and both connection
 * callbacks.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.d;
import com.google.android.gms.common.api.g_2;
import com.google.android.gms.common.api.internal.h_2;
import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.common.internal.i_2;

final class zzn extends a {
   public zzn() {
   }

   @Override
   public final g_2 buildClient(Context context, Looper looper, i_2 clientSettings, Object options, h_2 connectionCallbacks, q_2 connectionFailedListener) {
      d apiOptions = (d) options;
      return new zzd(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
   }
}
