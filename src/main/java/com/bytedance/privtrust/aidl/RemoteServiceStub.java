package com.bytedance.privtrust.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRemoteService: wraps the remote binder in a proxy that writes each call into a
 * parcel, as the AIDL tool would generate it.
 */
public final class RemoteServiceStub {
    static final int TRANSACTION_callApi = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_sendIntent = IBinder.FIRST_CALL_TRANSACTION + 1;

    private RemoteServiceStub() {
    }

    public static IRemoteService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(IRemoteService.DESCRIPTOR);
        if (local instanceof IRemoteService) {
            return (IRemoteService) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy implements IRemoteService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void callApi(int apiType, String param) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiType);
            data.writeString(param);
            transact(TRANSACTION_callApi, data);
        }

        @Override
        public void sendIntent(String from, String channel, Intent intent) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(from);
            data.writeString(channel);
            if (intent != null) {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            transact(TRANSACTION_sendIntent, data);
        }

        private void transact(int code, Parcel data) {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                throw new IllegalStateException("remote service call failed", e);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
