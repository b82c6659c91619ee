/*
 * Relays permission results from the request activity to the context it was built with, which must
 * implement ActivityCompat.OnRequestPermissionsResultCallback or the cast throws. Results missing
 * either array are ignored.
 */
package weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

public final class PermissionResultReceiver extends ResultReceiver {
    public final Context context;

    public PermissionResultReceiver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public final void onReceiveResult(int requestCode, Bundle resultData) {
        String[] permissions = resultData.getStringArray("permissions");
        int[] grantResults = resultData.getIntArray("grantResults");
        if ((permissions != null) && (grantResults != null)) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
