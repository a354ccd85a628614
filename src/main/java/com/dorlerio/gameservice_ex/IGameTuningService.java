/*
 * Defines a Binder interface of five calls that each return an int, plus the Stub and Proxy that
 * carry those calls between processes. A caller gets an implementation from Stub.asInterface and
 * calls it like a local object. The Proxy writes the interface token and arguments into a Parcel,
 * sends it with a fixed transaction code, and reads back an exception status and then the int
 * result. Stub.onTransact reads the same layout, dispatches to the abstract method and writes the
 * reply in that order. Both sides must agree on the codes (queryLevel 1, setFrameRate 2,
 * setQuality 3, queryStatus 4, applyTuning 5) and the descriptor string.
 */
package com.dorlerio.gameservice_ex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameTuningService extends IInterface {
    int applyTuning(boolean enable) throws RemoteException;

    int queryLevel(int level) throws RemoteException;

    int queryStatus() throws RemoteException;

    int setFrameRate(int framerate) throws RemoteException;

    int setQuality(int quality) throws RemoteException;

    public static abstract class Stub extends Binder implements IGameTuningService {
        public static IGameTuningService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.dorlerio.gameservice_ex.IGameTuningService");
            // A binder in the same process yields the local object, so calls skip parceling; any
            // other binder, or a local object of another type, is wrapped in a Proxy.
            return (queryLocalInterface == null || false == (queryLocalInterface instanceof IGameTuningService)) ? new Proxy(binder) : (IGameTuningService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts as true so that only a received 0 turns it off; any other int, for example 2,
            // means enable.
            boolean enable = true;
            switch(code) {
                // Answers the descriptor query with the same string that asInterface and
                // enforceInterface use.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.dorlerio.gameservice_ex.IGameTuningService");
                    break;
                case 1:
                    // Rejects a parcel whose interface token differs from the one each Proxy
                    // method writes first.
                    data.enforceInterface("com.dorlerio.gameservice_ex.IGameTuningService");
                    // The code variable is reused to hold the result; the transaction code is no
                    // longer needed here.
                    code = queryLevel(data.readInt());
                    // The exception status must come before the int, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(code);
                    break;
                case 2:
                    data.enforceInterface("com.dorlerio.gameservice_ex.IGameTuningService");
                    code = setFrameRate(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(code);
                    break;
                case 3:
                    data.enforceInterface("com.dorlerio.gameservice_ex.IGameTuningService");
                    code = setQuality(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(code);
                    break;
                case 4:
                    data.enforceInterface("com.dorlerio.gameservice_ex.IGameTuningService");
                    code = queryStatus();
                    reply.writeNoException();
                    reply.writeInt(code);
                    break;
                case 5:
                    data.enforceInterface("com.dorlerio.gameservice_ex.IGameTuningService");
                    if (data.readInt() == 0) {
                        enable = false;
                    }
                    code = applyTuning(enable);
                    reply.writeNoException();
                    reply.writeInt(code);
                    break;
                // Codes with no case here go to Binder, which handles its own standard codes and
                // reports anything else as unhandled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Client side: each method marshals its arguments and blocks until the remote Stub
         * replies.
         */
        private static class Proxy implements IGameTuningService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int queryStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorlerio.gameservice_ex.IGameTuningService");
                    // Flags 0 makes this a two-way call, so the reply parcel holds the result when
                    // transact returns.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Runs even when transact or readException throws, so both obtained parcels
                    // always go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryLevel(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorlerio.gameservice_ex.IGameTuningService");
                    data.writeInt(value);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                    return value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int applyTuning(boolean enable) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorlerio.gameservice_ex.IGameTuningService");
                    // The boolean travels as 1 or 0, which the Stub's check on 0 turns back into
                    // true or false.
                    if (enable)
                        i = 1;
                    data.writeInt(i);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                    return i;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setFrameRate(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorlerio.gameservice_ex.IGameTuningService");
                    data.writeInt(value);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                    return value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setQuality(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorlerio.gameservice_ex.IGameTuningService");
                    data.writeInt(value);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                    return value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
