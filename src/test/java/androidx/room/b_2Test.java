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
public class b_2Test {
    static class Callback extends b_2.a_2 {
        String[] received;

        @Override
        public void k2(String[] values) {
            received = values;
        }
    }

    @Test
    public void transactionReachesK2() throws RemoteException {
        Callback callback = new Callback();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
        data.writeStringArray(new String[] {"mail", "address"});
        callback.transact(1, data, null, Binder.FLAG_ONEWAY);
        data.recycle();
        assertArrayEquals(new String[] {"mail", "address"}, callback.received);
    }

    @Test
    public void asInterfaceGivesLocalObjectProxyOrNull() throws RemoteException {
        Callback callback = new Callback();
        assertSame(callback, b_2.a_2.H(callback));
        assertNull(b_2.a_2.H(null));

        // A binder with no local interface stands for one in another process.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return callback.transact(code, data, reply, flags);
            }
        };
        b_2 proxy = b_2.a_2.H(remote);
        assertNotSame(callback, proxy);
        assertSame(remote, proxy.asBinder());
        proxy.k2(new String[] {"folder"});
        assertArrayEquals(new String[] {"folder"}, callback.received);
    }
}
