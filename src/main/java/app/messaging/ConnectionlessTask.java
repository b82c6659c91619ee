/*
 * Runnable with two modes picked by `kind`, where the four final fields change meaning per mode.
 * With kind 0 (Context, envelope, latch), it reads a message id from the envelope's intent. It
 * then either makes an already-completed task or queues a request on the shared
 * MessengerIpcClient, and in both cases attaches a CountDownListener holding the latch. With kind
 * 1, it replays LifecycleDelegate callbacks up to the stage stored in a ConsentRequestBuilder.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import consent.ConsentRequestBuilder;
import app.tasks.SettingsResultTask;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.internal.LifecycleDelegate;

import java.util.concurrent.CountDownLatch;

public final class ConnectionlessTask implements Runnable {
    /**
     * Selects the branch in run: 0 for the messaging constructor, anything else for the lifecycle
     * branch.
     */
    public final int kind;
    public final Object owner;
    public final Object tag;
    public final Object payload;

    /**
     * Lifecycle mode: `tag` is the key used to look up the delegate's saved-state bundle, `owner`
     * the delegate, `payload` the builder.
     */
    public ConnectionlessTask(ConsentRequestBuilder consentRequestBuilder, LifecycleDelegate lifecycleDelegate) {
        this.kind = 1;
        this.tag = "ConnectionlessLifecycleHelper";
        this.owner = lifecycleDelegate;
        this.payload = consentRequestBuilder;
    }

    /**
     * Messaging mode: `owner` is the Context for MessengerIpcClient, `tag` the envelope, `payload`
     * the latch.
     */
    public ConnectionlessTask(Context context, MessageEnvelope messageEnvelope, CountDownLatch countDownLatch) {
        this.kind = 0;
        this.owner = context;
        this.tag = messageEnvelope;
        this.payload = countDownLatch;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MessageEnvelope envelope = (MessageEnvelope) this.tag;
                Intent intent = envelope.intent;
                // The id comes from "google.message_id", or from "message_id" when the first extra
                // is absent.
                String stringExtra = intent.getStringExtra("google.message_id");
                if (stringExtra == null) {
                    stringExtra = intent.getStringExtra("message_id");
                }
                SettingsResultTask task;
                // With no usable id, TaskSource.forResult(null) supplies the task, so a listener
                // is still attached in both branches.
                if (TextUtils.isEmpty(stringExtra)) {
                    task = TaskSource.forResult(null);
                } else {
                    Bundle bundle = new Bundle();
                    // Repeats the same two-key lookup, so the bundled id equals stringExtra.
                    String messageId = envelope.intent.getStringExtra("google.message_id");
                    bundle.putString("google.message_id",
                            messageId == null ? envelope.intent.getStringExtra("message_id") : messageId);
                    Integer productId = null;
                    // The product id is bundled only when the extra exists, so the default 0 of
                    // getIntExtra is never copied in.
                    if (envelope.intent.hasExtra("google.product_id")) {
                        productId = envelope.intent.getIntExtra("google.product_id", 0);
                    }
                    if (productId != null) {
                        bundle.putInt("google.product_id", productId);
                    }
                    bundle.putBoolean("supports_message_handled", true);
                    MessengerIpcClient client = MessengerIpcClient.getInstance((Context) this.owner);
                    int requestId;
                    // Locking on the client, the same monitor as its synchronized enqueue, gives
                    // concurrent tasks distinct ids: the first request after getInstance gets 1
                    // and leaves sequence at 2.
                    synchronized (client) {
                        requestId = client.sequence++;
                    }
                    task = client.enqueue(new MessengerRequest(requestId, 2, bundle, 0));
                }
                task.addOnCompleteListener(CheckboxDialogListener.INSTANCE, new CountDownListener((CountDownLatch) this.payload));
                return;
            }
            default:
                ConsentRequestBuilder consentRequestBuilder = (ConsentRequestBuilder) this.payload;
                // Stages are cumulative: stage 3 runs onCreate, onStart and onResume but not
                // onStop, and stage 0 runs nothing.
                int i = consentRequestBuilder.stage;
                LifecycleDelegate lifecycleDelegate = (LifecycleDelegate) this.owner;
                if (i > 0) {
                    Bundle bundle = (Bundle) consentRequestBuilder.extras;
                    // onCreate receives the sub-bundle stored under
                    // "ConnectionlessLifecycleHelper" in the builder's extras, or null when extras
                    // is null.
                    lifecycleDelegate.onCreate(bundle != null ? bundle.getBundle((String) this.tag) : null);
                }
                if (consentRequestBuilder.stage >= 2) {
                    // started is set before onStart is called.
                    lifecycleDelegate.started = true;
                    lifecycleDelegate.onStart();
                }
                if (consentRequestBuilder.stage >= 3) {
                    lifecycleDelegate.onResume();
                }
                if (consentRequestBuilder.stage >= 4) {
                    lifecycleDelegate.onStop();
                }
                int i2 = consentRequestBuilder.stage;
                if (i2 >= 5) {
                    lifecycleDelegate.getClass();
                    return;
                }
                return;
        }
    }
}
