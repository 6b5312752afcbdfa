/*
 * Saves the chosen printer's description string in shared preferences, and connects to a Bluetooth
 * printer through GpService so that pending content prints once the port reports it is connected.
 * connect stores the context, service, content and toast flag in static fields. It then closes any
 * earlier port and starts ConnectThread, which registers printerStatusBroadcastReceiver and then
 * opens port 0. When a status broadcast arrives, the receiver reads those same static fields to
 * print and report the result, so a later connect call replaces what an earlier, still pending one
 * will print.
 */
package com.ralvivia.salefood.simple.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.gprinter.aidl.GpService;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BaseActivity;
import com.ralvivia.salefood.simple.model.Print;

import java.io.IOException;
import java.util.UUID;

public class BluetoothUtil {
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Only whether this is null is used: non-null means a connection attempt was set up, and it
     * makes connect and disconnect close port 0 first.
     */
    public static BluetoothSocket bluetoothSocket = null;
    private static GpService printGpservice;
    private static Print printcontent;
    /**
     * A value of 1 shows a toast for the print result; any other value prints silently.
     */
    private static int isShowToastTip;
    private static Context activity;

    //存储打印设备信息对象
    public static void setPrint(Context context, String printInfo) {
        // commit writes synchronously and replaces any string saved before under the same key.
        SharedPreferences.Editor editor = context.getSharedPreferences("salefoodsimpleprintdevice",
                Context.MODE_PRIVATE).edit();
        editor.putString("printInfo", printInfo);
        editor.commit();
    }

    //读取打印设备信息对象
    public static String getPrint(Context context) {
        // Returns an empty string when nothing has been saved yet.
        return context.getSharedPreferences("salefoodsimpleprintdevice", Context.MODE_PRIVATE).getString("printInfo", "");
    }

    //判断蓝牙是否打开
    public static boolean isopenbluetooth() {
        return bluetoothAdapter.isEnabled();
    }

    //连接新的打印设备
    public static synchronized void connect(Context activity, BluetoothDevice device, GpService printgpservice, Print printcontent, int isShowToast) {
        // These must be set before the thread starts, because the receiver reads them when the
        // status broadcast arrives.
        BluetoothUtil.activity = activity;
        BluetoothUtil.printGpservice = printgpservice;
        BluetoothUtil.printcontent = printcontent;
        BluetoothUtil.isShowToastTip = isShowToast;
        // Errors from closing the old port are ignored. The socket is cleared so that
        // ConnectThread creates a fresh one for the new device.
        if (bluetoothSocket != null) {
            try {
                printGpservice.closePort(0);
            } catch (Exception e) {
            }
            bluetoothSocket = null;
        }
        // The constructor runs on the caller's thread, so the socket is created here, while the
        // port is opened on the new thread.
        ConnectThread connectt = new ConnectThread(device);
        connectt.start();
    }

    private static class ConnectThread extends Thread {

        private BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            this.mmDevice = device;
            if (bluetoothSocket == null) {
                try {
                    // If creation throws, the socket stays null and run does nothing, so nothing
                    // is printed.
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void run() {
            if (bluetoothSocket != null) {
                try {
                    // status 0: printer port not yet connected
                    if (printGpservice != null && printGpservice.getPrinterConnectStatus(0) == 0) {
                        registerBroadcast();
                        printGpservice.openPort(0, 4, mmDevice.getAddress(), 0);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private static BroadcastReceiver printerStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CONNECT_STATUS.equals(action)) {
                // A missing extra counts as 0, which only logs. Statuses other than 0 and 3 are
                // ignored and leave the receiver registered.
                int type = intent.getIntExtra("connect.status", 0);
                intent.getIntExtra("printer.id", 0);
                if (type == 0) {
                    Log.v("cpl", "1---->");
                } else if (type == 3) {
                    // status 3: a valid printer is connected, print the pending content
                    Log.v("cpl", "2---->");
                    // The receiver unregisters itself before printing, so one connect yields at
                    // most one print, even if status 3 is broadcast again.
                    activity.unregisterReceiver(printerStatusBroadcastReceiver);
                    int result = BluetoothGprintUIUtil.printOrder(activity, printGpservice, printcontent);
                    if (isShowToastTip == 1) {
                        // A result of 1 shows success and 2 shows failure; any other result shows
                        // no toast. The cast requires the context given to connect to be a
                        // BaseActivity.
                        if (result == 1) {
                            ((BaseActivity) activity).showOkToast(R.string.wholesale_print_success);
                        } else if (result == 2) {
                            ((BaseActivity) activity).showToast(R.string.wholesale_print_failed);
                        }
                    }
                }
            }
        }
    };

    private static void registerBroadcast() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECT_STATUS);
        activity.registerReceiver(printerStatusBroadcastReceiver, filter);

    }

    //断开打印机连接
    public static void disconnect() {
        // Nothing happens unless a socket was created. Afterwards the marker is cleared, so the
        // next connect skips closing the port.
        if (bluetoothSocket != null) {
            try {
                printGpservice.closePort(0);
            } catch (RemoteException e) {
            }
            bluetoothSocket = null;
        }
    }
}
