// Stand-in for the Gprinter SDK's AIDL interface com.gprinter.aidl.GpService: the binder of the
// printer service (com.gprinter.service.GpPrintService). Only the calls the app makes.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Opens the port of printer printerId to the device (a Bluetooth address for portType 4). */
    int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

    void closePort(int printerId) throws RemoteException;

    /** 0 = not connected, 3 = connected. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** Sends ESC/POS bytes given as Base64; returns an ordinal of GpCom.ERROR_CODE. */
    int sendEscCommand(int printerId, String b64) throws RemoteException;

    /** As generated AIDL code: the service's binder is this object. */
    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object behind the binder. The service runs in the app's own
         * process, so the binder is always local; any other binder gives null.
         */
        public static GpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof GpService) {
                return (GpService) iin;
            }
            // Generated AIDL code would wrap a binder from another process in a proxy here; this
            // stub gives null for it instead.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
