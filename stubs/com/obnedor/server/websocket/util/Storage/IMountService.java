// Stand-in for the firmware's mount service interface, absent here: its calls fail so HimdiaStorageUtil falls back.
package com.obnedor.server.websocket.util.Storage;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface IMountService {

    List<ExtraInfo> getAllExtraInfos() throws RemoteException;

    class Stub {
        public static IMountService asInterface(IBinder binder) {
            return () -> {
                throw new RemoteException("no firmware mount service behind " + binder);
            };
        }
    }
}
