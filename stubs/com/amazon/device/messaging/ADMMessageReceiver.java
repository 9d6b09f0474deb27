// Stand-in for Amazon Device Messaging's receiver, which comes with Amazon's devices and is served
// nowhere. A push goes to the registered job handler's onMessage, or else starts the legacy
// handler's service with it.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerClass;
    private Class<? extends ADMMessageHandlerJobBase> jobHandlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobHandlerClass, int jobId) {
        // jobId is ignored and onReceive calls the handler inline, while the real receiver
        // schedules it as a job.
        this.jobHandlerClass = jobHandlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobHandlerClass == null) {
            context.startService(new Intent(intent).setClass(context, handlerClass));
            return;
        }
        try {
            jobHandlerClass.getDeclaredConstructor().newInstance().onMessage(context, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
