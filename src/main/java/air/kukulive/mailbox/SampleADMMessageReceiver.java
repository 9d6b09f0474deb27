package air.kukulive.mailbox;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * <p>
 * This class is used to receive the registration ID from the ADM servers and to receive messages
 * sent by your app to this device.
 * </p>
 */
public class SampleADMMessageReceiver extends ADMMessageReceiver {
    /**
     * Checked once when the class is initialised; only ClassNotFoundException counts as
     * unavailable.
     */
    public static final boolean admAvailable = isClassAvailable("com.amazon.device.messaging.ADM");

    /**
     * Skips the second lookup when ADM itself is missing.
     */
    public static final boolean handlerAvailable = admAvailable ? isClassAvailable("com.amazon.device.messaging.ADMMessageHandlerJobBase") : false;

    public SampleADMMessageReceiver() {
        // The legacy handler is always registered. The job-based handler is added only when its
        // base class exists on the device.
        super(SampleADMMessageHandler.class);

        // ADMMessageHandlerJobBase が使えるなら、それを継承したクラスを設定
        if (handlerAvailable) registerJobServiceClass(SampleADMMessageHandlerJobBase.class, 1324124);

    }

    private static boolean isClassAvailable(final String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
