/*
 * Process-wide singleton for queued IPC requests, holding the application context, a one-thread
 * scheduled executor, a RequestQueue and a counter that callers advance for request ids. enqueue
 * adds a request to the current queue and returns the task of the request's completer.
 * buildRequest reuses the same untyped fields as register call, unregister call and listener
 * holder.
 */
package app.messaging;

import android.content.Context;
import android.util.Log;

import app.executor.NamedThreadFactory;
import app.tasks.SettingsResultTask;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerKey;
import com.google.android.gms.common.api.internal.RegisterCallback;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.UnregisterCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.cloudmessaging.CloudMessagingSupport;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {
    public static MessengerIpcClient instance;
    public Object context;
    public Object executor;
    public Object queue;
    public int sequence;

    /**
     * Static synchronized, so only one instance is ever built; later calls ignore their context
     * argument.
     */
    public static synchronized MessengerIpcClient getInstance(Context context) {
        if (instance == null) {
            CloudMessagingSupport.init();
            // One worker thread; the unconfigurable wrapper keeps callers from casting back to
            // adjust the pool.
            ScheduledExecutorService service = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1,
                    new NamedThreadFactory("MessengerIpcClient")));
            MessengerIpcClient client = new MessengerIpcClient();
            client.queue = new RequestQueue(client);
            // Ids handed out through sequence start at 1.
            client.sequence = 1;
            client.executor = service;
            // The application context is stored rather than the caller's context.
            client.context = context.getApplicationContext();
            instance = client;
        }
        return instance;
    }

    // When used as a registration builder, the fields hold the register call, the unregister call and the holder.
    public RegistrationMethods buildRequest() {
        // The checks run in order: register call, unregister call, holder, then the holder's key;
        // the first one that fails stops the build.
        Preconditions.checkArgument((RemoteCall) this.context != null, "Must set register function");
        Preconditions.checkArgument((RemoteCall) this.executor != null, "Must set unregister function");
        Preconditions.checkArgument((ListenerHolder) this.queue != null, "Must set holder");
        ListenerKey listenerKey = ((ListenerHolder) this.queue).key;
        Preconditions.checkNotNull(listenerKey, "Key must not be null");
        // The current sequence value is passed to RegisterCallback with the holder.
        return new RegistrationMethods(new RegisterCallback(this, (ListenerHolder) this.queue, this.sequence), new UnregisterCallback(this, listenerKey));
    }

    public synchronized SettingsResultTask enqueue(MessengerRequest messengerRequest) {
        // Level 3 is Log.DEBUG, so the request is printed only when debug logging is enabled for
        // this tag.
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing ".concat(messengerRequest.toString()));
        }
        // When the current queue refuses the request, a new RequestQueue replaces it and takes the
        // request; the second add's result is not checked.
        if (!((RequestQueue) this.queue).add(messengerRequest)) {
            RequestQueue requestQueue = new RequestQueue(this);
            this.queue = requestQueue;
            requestQueue.add(messengerRequest);
        }
        return messengerRequest.completer.task;
    }
}
