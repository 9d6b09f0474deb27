// Stand-in for Amazon Device Messaging's job handler, which comes with Amazon's devices and is
// served nowhere: the callbacks ADMMessageReceiver hands a push or a registration to.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase {
    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onRegistrationError(Context context, String errorId);
}
