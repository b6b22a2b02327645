/*
 * Defines a Binder interface so the push service's id and count operations can be called across
 * processes. The stub decodes each transaction code in onTransact and dispatches to the abstract
 * methods an implementation supplies, while the proxy encodes the same arguments in the same order
 * and sends them through the remote binder. asInterface picks between the two: the local object
 * when caller and service share a process, otherwise a proxy. Proxy and stub must agree on the
 * descriptor, the transaction numbers and the write and read order of every argument, or calls
 * fail or read wrong values.
 */
package com.obvanor.hi7.hi7client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushService extends IInterface{

    void reportEvent(final int event, final long client, final boolean hasIntent, final float sid, final double cookie, final String msg) throws RemoteException;

    int allocateId(final String cat, final String tag) throws RemoteException;

    int increment(final int id) throws RemoteException;

    void setCount(final int id, int count) throws RemoteException;

    void remove(final int id) throws RemoteException;

    void clearAll() throws RemoteException;

    boolean isThrottlePassed() throws RemoteException;

    /**
     * Server side: an implementation extends this, and PushService returns such an object from
     * onBind.
     */
    abstract class PushServiceStub extends Binder implements IPushService {
        /**
         * Codes start at FIRST_CALL_TRANSACTION, and each proxy method sends the same constant its
         * stub case handles, so renumbering one side alone misroutes calls.
         */
        static final int TRANSACTION_reportEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_allocateId = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_increment = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_setCount = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_remove = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_clearAll = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_isThrottlePassed = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * Written as the interface token by every proxy call and checked by enforceInterface in
         * each stub case; asInterface also uses it to find a local object.
         */
        private final static String DESCRIPTOR = "com.obvanor.hi7.hi7client.service.IPushServiceAIDL";

        /**
         * attachInterface registers this object under DESCRIPTOR so queryLocalInterface in the
         * same process returns it directly.
         */
        public PushServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. Example: a binder from the same process returns the stub itself
         * from queryLocalInterface, so calls become plain method calls; a binder from another
         * process returns null there, so calls go through a PushServiceProxy.
         */
        public static IPushService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if(iface != null && iface instanceof IPushService) {
                return (IPushService) iface;
            }
            return new PushServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A descriptor query is answered without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reportEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read left to right, matching the proxy's write order of int,
                    // long, int, float, double, string; the boolean travels as an int, so any
                    // nonzero value reads as true.
                    this.reportEvent(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_allocateId:
                    data.enforceInterface(DESCRIPTOR);
                    int id = this.allocateId(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                case TRANSACTION_increment:
                    data.enforceInterface(DESCRIPTOR);
                    int count = this.increment(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case TRANSACTION_setCount:
                    data.enforceInterface(DESCRIPTOR);
                    this.setCount(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_remove:
                    data.enforceInterface(DESCRIPTOR);
                    this.remove(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAll:
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAll();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isThrottlePassed:
                    data.enforceInterface(DESCRIPTOR);
                    boolean passed = this.isThrottlePassed();
                    reply.writeNoException();
                    // Booleans are encoded as 1 or 0, and the proxy decodes any nonzero value as
                    // true.
                    reply.writeInt(passed ? 1 : 0);
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: turns each interface call into a synchronous transact on the remote binder,
         * since every call passes flags 0.
         */
        private static class PushServiceProxy implements IPushService {
            private IBinder remote;

            PushServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Not part of IPushService; returns the same descriptor the stub checks.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void reportEvent(int event, long client, boolean hasIntent, float sid, double cookie, String msg) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    data.writeLong(client);
                    data.writeInt(hasIntent ? 1 : 0);
                    data.writeFloat(sid);
                    data.writeDouble(cookie);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_reportEvent, data, reply, 0);
                    // readException rethrows an exception the stub side recorded in place of
                    // writeNoException, so it has to be read before any return value.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int allocateId(String cat, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cat);
                    data.writeString(tag);
                    remote.transact(TRANSACTION_allocateId, data, reply, 0);
                    reply.readException();
                    // The int follows the no-exception marker in the reply, in the order the stub
                    // wrote them.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int increment(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(TRANSACTION_increment, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCount(int id, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(count);
                    remote.transact(TRANSACTION_setCount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void remove(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(TRANSACTION_remove, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isThrottlePassed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isThrottlePassed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
