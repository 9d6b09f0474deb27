/*
 * Carries a one-way list of table names between processes. The Proxy writes the interface token
 * and the array into a parcel and sends it as FIRST_CALL_TRANSACTION. The Stub's onTransact checks
 * the token, reads the array back and calls the subclass's onInvalidation. Both sides must use the
 * same descriptor string and the same order, token then array, or the receiver rejects or misreads
 * the parcel.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
   void onInvalidation(String[] tables) throws RemoteException;

   /**
    * Subclasses supply onInvalidation; the Stub only unpacks incoming transactions into calls to
    * it.
    */
   public abstract static class Stub extends Binder implements IMultiInstanceInvalidationCallback {
      public Stub() {
         // Attaching the local interface lets queryLocalInterface hand back this object directly
         // to callers in the same process.
         this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
      }

      /**
       * A null binder gives null. A same-process binder returns the local object; any other is
       * wrapped in a proxy.
       */
      public static IMultiInstanceInvalidationCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         IInterface localInterface = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
         return localInterface instanceof IMultiInstanceInvalidationCallback ? (IMultiInstanceInvalidationCallback)localInterface : new Proxy(binder);
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only FIRST_CALL_TRANSACTION reaches onInvalidation; any other code except the
         // descriptor query falls back to Binder's default handling.
         if (code != IBinder.FIRST_CALL_TRANSACTION) {
            // INTERFACE_TRANSACTION asks for the interface descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
               return super.onTransact(code, data, reply, flags);
            } else {
               reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
               return true;
            }
         } else {
            // Rejects a parcel unless it starts with the token the proxy writes before the array.
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // A null array written by the proxy comes back as null here, so onInvalidation can
            // receive null.
            this.onInvalidation(data.createStringArray());
            return true;
         }
      }

      private static class Proxy implements IMultiInstanceInvalidationCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            // Returns the wrapped remote binder, so passing it to asInterface again yields another
            // proxy rather than a Stub.
            return this.mRemote;
         }

         public void onInvalidation(String[] tables) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
               data.writeStringArray(tables);
               // FLAG_ONEWAY: the call returns without waiting, which is why no reply parcel is
               // passed.
               this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } finally {
               // The parcel is recycled even if transact throws.
               data.recycle();
            }

         }
      }
   }
}
