/*
 * Stand-in for the handheld's AIDL interface com.mypidion.custommanager.ICustomService (the system
 * service "customservice", got through ServiceManager.getService). Only the members the library
 * calls: get/set of a device property, and Stub.asInterface. asInterface hands back a local
 * implementation (a Stub subclass registered in the same process); there is no remote proxy.
 */
package com.mypidion.custommanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomService extends IInterface {

    void setBBProperty(String key, String value) throws RemoteException;

    String getBBProperty(String key) throws RemoteException;

    abstract class Stub extends Binder implements ICustomService {
        private static final String DESCRIPTOR = "com.mypidion.custommanager.ICustomService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICustomService) {
                return (ICustomService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
