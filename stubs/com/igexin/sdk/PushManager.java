/*
 * Stand-in for the GeTui push SDK's com.igexin.sdk.PushManager (the SDK is not served). There is no
 * push server: registering the app's GTIntentService gives it a client id, and deliver(...) plays the
 * server's part by handing a payload to that service (as a start or a test does).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private Class<? extends GTIntentService> serviceClass;
    private String clientid;
    private int messageCount;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (clientid == null) {
            // The client id is made here at once, where the GeTui SDK gets it from its push server
            // later and hands it over through onReceiveClientId.
            clientid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Hands the service the client id once it is known. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
        if (clientid != null) {
            context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientid));
        }
    }

    /** null until initialize. */
    public String getClientid(Context context) {
        return clientid;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        // Nothing is sent; the answer only tells whether initialize has run.
        return clientid != null;
    }

    /** The push server's part: gives one payload to the registered service (nothing when none is). */
    public void deliver(Context context, byte[] payload) {
        if (serviceClass == null) {
            return;
        }
        messageCount++;
        GTTransmitMessage msg = new GTTransmitMessage(context.getPackageName(), "task" + messageCount, "msg" + messageCount,
                payload, context.getPackageName(), clientid);
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_MESSAGE, msg));
    }
}
