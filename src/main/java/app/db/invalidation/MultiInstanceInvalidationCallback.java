/*
 * Binder glue for a one-method callback that delivers a list of table names. Stub is the receiving
 * side. Its asInterface returns the local object when the binder lives in the same process and a
 * Proxy otherwise, and its onTransact unpacks code 1 into onInvalidated. Proxy is the sending
 * side: it writes the interface token and the names into a parcel for the remote binder.
 */
package app.db.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {
    abstract class Stub extends Binder implements MultiInstanceInvalidationCallback {
        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static MultiInstanceInvalidationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
                // A local object of this type is returned as is. Any other binder, including a
                // local one of a different interface, is wrapped in a Proxy.
                return (MultiInstanceInvalidationCallback) (iin != null && iin instanceof MultiInstanceInvalidationCallback ? (MultiInstanceInvalidationCallback) iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the range 1 to 16777215 must start with the matching interface token, and
            // enforceInterface throws otherwise.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }

            // For this code the reply carries the descriptor string instead of running a method.
            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            } else {
                switch (code) {
                    case 1:
                        // Reads the string array in the same form that Proxy.onInvalidated wrote
                        // it, after the token check above.
                        this.onInvalidated(data.createStringArray());
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements MultiInstanceInvalidationCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onInvalidated(String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    _data.writeStringArray(tables);
                    // No reply parcel is passed and nothing is read back, so the caller gets no
                    // result. The data parcel is recycled on every path.
                    this.remote.transact(1, _data, (Parcel) null, 1);
                } finally {
                    _data.recycle();
                }

            }
        }
    }

    void onInvalidated(String[] tables) throws RemoteException;
}
