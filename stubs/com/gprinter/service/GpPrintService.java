// Stand-in for the Gprinter SDK's com.gprinter.service.GpPrintService, the Android service the app
// binds to for Bluetooth printing, and for the printer behind it: the printer keeps every byte it
// is sent, so a print can be read back (getLastData, getAllData).
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class GpPrintService extends Service {

    /** The broadcast the SDK sends when a port's state changes (BluetoothUtil listens for it). */
    private static final String ACTION_CONNECT_STATUS = "action.connect.status";
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 3;

    // 打印机: one for the whole process, as the device is one
    private static final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
    private static final ByteArrayOutputStream allData = new ByteArrayOutputStream();
    private static byte[] lastData = null;

    /** The bytes of the last job the printer received, or null if none. */
    public static synchronized byte[] getLastData() {
        return lastData == null ? null : lastData.clone();
    }

    /** Every byte the printer received since the process started. */
    public static synchronized byte[] getAllData() {
        return allData.toByteArray();
    }

    private final GpService.Stub binder = new GpService.Stub() {

        @Override
        public int openPort(int printerId, int portType, String deviceName, int portNumber) {
            synchronized (GpPrintService.class) {
                // The port is marked connected at once, whatever the device, port type or number;
                // the real service connects to the given device and can fail.
                states.put(printerId, STATE_CONNECTED);
            }
            Intent intent = new Intent(ACTION_CONNECT_STATUS);
            intent.setPackage(getPackageName());
            intent.putExtra("connect.status", STATE_CONNECTED);
            intent.putExtra("printer.id", printerId);
            sendBroadcast(intent);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public void closePort(int printerId) {
            synchronized (GpPrintService.class) {
                states.put(printerId, STATE_NONE);
            }
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            synchronized (GpPrintService.class) {
                Integer state = states.get(printerId);
                return state == null ? STATE_NONE : state;
            }
        }

        @Override
        public int sendEscCommand(int printerId, String b64) {
            synchronized (GpPrintService.class) {
                if (getPrinterConnectStatus(printerId) != STATE_CONNECTED) {
                    return GpCom.ERROR_CODE.FAILED.ordinal();
                }
                byte[] data = Base64.decode(b64, Base64.DEFAULT);
                lastData = data;
                allData.write(data, 0, data.length);
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
