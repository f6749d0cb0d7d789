/*
 * Binder glue for a service that keeps invalidation callbacks and forwards table names to them.
 * Stub decodes incoming codes 1 to 3 into registerCallback, unregisterCallback and
 * broadcastInvalidation. Proxy encodes the same calls into parcels for a remote binder. Proxy and
 * Stub must write and read each call's arguments in the same order, because parcels carry no field
 * names.
 */
package app.db.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationService extends IInterface {
    int registerCallback(MultiInstanceInvalidationCallback callback, String name) throws RemoteException;
    void unregisterCallback(MultiInstanceInvalidationCallback callback, int clientId);
    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    abstract class Stub extends Binder implements MultiInstanceInvalidationService {
        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        public static MultiInstanceInvalidationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
                // Makes the same local-or-Proxy choice as
                // MultiInstanceInvalidationCallback.Stub.asInterface, under this service's
                // descriptor.
                return (MultiInstanceInvalidationService) (iin != null && iin instanceof MultiInstanceInvalidationService ? (MultiInstanceInvalidationService) iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each call code from 1 to 16777215 is checked for this service's token before
            // dispatch.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }

            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            } else {
                switch (code) {
                    case 1:
                        // Reads the callback binder, converted through the callback Stub, and then
                        // the name, in the order Proxy.registerCallback writes them. The int
                        // result goes after writeNoException, so that readException on the calling
                        // side sees success first.
                        int _result = this.registerCallback(MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    case 2:
                        // The client id is read after the callback binder, matching
                        // Proxy.unregisterCallback.
                        this.unregisterCallback(MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 3:
                        // Nothing is written to the reply, matching Proxy.broadcastInvalidation,
                        // which passes no reply parcel.
                        this.broadcastInvalidation(data.readInt(), data.createStringArray());
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements MultiInstanceInvalidationService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // No reply parcel is passed, so nothing is read back from the service.
                    this.remote.transact(3, _data, (Parcel) null, 1);
                } finally {
                    _data.recycle();
                }

            }

            public int registerCallback(MultiInstanceInvalidationCallback callback, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeStrongInterface(callback);
                    _data.writeString(name);
                    // Uses flags 0 with a reply parcel. readException rethrows any exception the
                    // service reported, and only after that is the int result read.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void unregisterCallback(MultiInstanceInvalidationCallback callback, int clientId) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeStrongInterface(callback);
                    _data.writeInt(clientId);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
