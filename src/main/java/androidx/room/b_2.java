package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b_2 extends IInterface {
   void k2(String[] values) throws RemoteException;

   public abstract static class a_2 extends Binder implements b_2 {
      public a_2() {
         // Attaching the local interface lets queryLocalInterface hand back this object directly
         // to callers in the same process.
         this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
      }

      /**
       * A null binder gives null. A same-process binder returns the local object; any other is
       * wrapped in a proxy.
       */
      public static b_2 H(IBinder binder) {
         if (binder == null) {
            return null;
         }
         IInterface localInterface = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
         return localInterface != null && localInterface instanceof b_2 ? (b_2)localInterface : new a_3(binder);
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, which asks for the interface
            // descriptor.
            if (code != 1598968902) {
               return super.onTransact(code, data, reply, flags);
            } else {
               reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
               return true;
            }
         } else {
            // Rejects a parcel unless it starts with the token the proxy writes before the array.
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            this.k2(data.createStringArray());
            return true;
         }
      }

      private static class a_3 implements b_2 {
         private IBinder a;

         a_3(IBinder remote) {
            this.a = remote;
         }

         public IBinder asBinder() {
            return this.a;
         }

         public void k2(String[] values) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
               data.writeStringArray(values);
               // Flag 1 is FLAG_ONEWAY: the call returns without waiting, which is why no reply
               // parcel is passed.
               this.a.transact(1, data, (Parcel)null, 1);
            } finally {
               // The parcel is recycled even if transact throws.
               data.recycle();
            }

         }
      }
   }
}
