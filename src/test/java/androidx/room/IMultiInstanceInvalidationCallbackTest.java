/*
 * Checks both ends of the binder callback. A hand-built parcel reaches a Stub subclass, and
 * asInterface returns the local object, null, or a proxy whose calls arrive at the same Stub.
 */
package androidx.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMultiInstanceInvalidationCallbackTest {
    /**
     * Records the last array onInvalidation received.
     */
    static class Callback extends IMultiInstanceInvalidationCallback.Stub {
        String[] received;

        @Override
        public void onInvalidation(String[] tables) {
            received = tables;
        }
    }

    @Test
    public void transactionReachesOnInvalidation() throws RemoteException {
        Callback callback = new Callback();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
        data.writeStringArray(new String[] {"mail", "address"});
        // The parcel follows the proxy's layout, token then array. On a local Binder, transact
        // runs onTransact at once, so received is set when it returns.
        callback.transact(Binder.FIRST_CALL_TRANSACTION, data, null, Binder.FLAG_ONEWAY);
        data.recycle();
        assertArrayEquals(new String[] {"mail", "address"}, callback.received);
    }

    @Test
    public void asInterfaceGivesLocalObjectProxyOrNull() throws RemoteException {
        Callback callback = new Callback();
        assertSame(callback, IMultiInstanceInvalidationCallback.Stub.asInterface(callback));
        assertNull(IMultiInstanceInvalidationCallback.Stub.asInterface(null));

        // A binder with no local interface stands for one in another process.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return callback.transact(code, data, reply, flags);
            }
        };
        IMultiInstanceInvalidationCallback proxy = IMultiInstanceInvalidationCallback.Stub.asInterface(remote);
        assertNotSame(callback, proxy);
        assertSame(remote, proxy.asBinder());
        proxy.onInvalidation(new String[] {"folder"});
        assertArrayEquals(new String[] {"folder"}, callback.received);
    }
}
