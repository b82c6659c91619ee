/*
 * GoogleApi client for "ClientTelemetry.API" that sends TelemetryData. log builds a TaskApiCall
 * that requires the TELEMETRY feature, does not auto-resolve, and uses GeocodeCallback (kind 0)
 * holding the data as the remote call. It hands that call to doBestEffortWrite and returns the
 * resulting CompletionResult.
 */
package app.weather2;

import android.app.Activity;
import android.content.Context;

import app.tasks.CompletionResult;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiOptions;
import com.google.android.gms.common.api.ApiSettings;
import com.google.android.gms.common.api.ClientKey;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.RequestBuilder;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.internal.base.BaseFeatures;

public final class TelemetryClient extends GoogleApi implements TelemetryLoggingClient {
    public static final Api API;

    static {
        ClientKey clientKey = new ClientKey();
        // Built once at class load with ApiBuilder(0) and a fresh ClientKey; every instance shares
        // this API.
        API = new Api("ClientTelemetry.API", new ApiBuilder(0), clientKey);
    }

    public TelemetryClient(Context context, Activity activity, Api api, ApiOptions apiOptions, ApiSettings apiSettings) {
        super(context, activity, api, apiOptions, apiSettings);
    }

    public final CompletionResult log(TelemetryData telemetryData) {
        RequestBuilder builder = TaskApiCall.builder();
        builder.features = new Feature[]{BaseFeatures.TELEMETRY};
        builder.autoResolve = false;
        // Kind 0 with an Object holder, so only the data is stored and no database is opened.
        builder.remoteCall = new GeocodeCallback(telemetryData, 0);
        return doBestEffortWrite(builder.build());
    }
}
