/*
 * Lets the user pick a paired Bluetooth printer and stores its address through BluetoothUtil.
 * onCreate registers a broadcast receiver, shows the name of any saved printer, and starts
 * discovery. While discovery runs, the receiver shows a loading dialog and collects each found
 * device that is already bonded. When discovery finishes, it fills the layout with one row per
 * imaging-class device, and each row's button saves that device as the printer. The receiver is
 * unregistered in onDestroy, pairing with its registration in onCreate.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;

import java.util.ArrayList;

public class PrintActivity extends BaseActivity implements View.OnClickListener {
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Bonded devices reported during the current discovery, kept without duplicates.
     */
    private ArrayList<BluetoothDevice> bondDevicesList = null;

    private LinearLayout bondDevicesListView;
    private Button linkBn;
    private TextView deviceName;
    private TextView devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.print_setting_lable);
        devices = (TextView) findViewById(R.id.devices);
        bondDevicesListView = (LinearLayout) findViewById(R.id.bondDevices);
        bondDevicesList = new ArrayList<>();
        // The receiver is registered before startDiscovery so the discovery-started broadcast that
        // opens the loading dialog is not missed.
        initIntentFilter();
        String bluetoothAddress = BluetoothUtil.getPrint(this);
        // A null or empty stored address means no printer has been chosen, and the label keeps its
        // layout text.
        if (bluetoothAddress != null && !bluetoothAddress.equals("")) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
            devices.setText(device.getName());
        }
        bondDevicesList.clear();
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            default:
                break;
        }
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // ACTION_FOUND can report the same device more than once, and BluetoothDevice
                    // equality compares addresses, so this check keeps one entry per device.
                    if (!bondDevicesList.contains(device)) {
                        bondDevicesList.add(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                showLoadingDialog(R.string.search_device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                hideLoadingDialog();
                addBondDevicesToListView();
            }
            // Adapter state changes are handled separately from the discovery actions: the device
            // row container is enabled when Bluetooth turns on and disabled when it turns off.
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                    bondDevicesListView.setEnabled(true);
                }else if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
                    bondDevicesListView.setEnabled(false);
                }
            }
        }
    };
    private void initIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    private void addBondDevicesToListView() {
        // Existing rows are cleared first, so a second discovery-finished broadcast rebuilds the
        // rows instead of adding duplicates.
        bondDevicesListView.removeAllViews();
        for (int i = 0; i < bondDevicesList.size(); i++) {
            // Captured as final so each row's click listener saves its own device, even though the
            // deviceName and linkBn fields are overwritten on every row.
            final BluetoothDevice bluetoothDevice = bondDevicesList.get(i);
            // 只列出成像类设备（打印机）
            if(bluetoothDevice.getBluetoothClass().getMajorDeviceClass() ==
                    BluetoothClass.Device.Major.IMAGING){
                View view = getLayoutInflater().inflate(R.layout.bond_device_item, null);
                deviceName = (TextView) view.findViewById(R.id.device_bluetooth_name);
                linkBn = (Button) view.findViewById(R.id.link_bluetooth_bn);
                deviceName.setText(bluetoothDevice.getName());
                linkBn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        devices.setText(bluetoothDevice.getName());
                        BluetoothUtil.setPrint(PrintActivity.this, bluetoothDevice.getAddress());
                        // After saving, the address is read back from storage and resolved through
                        // the adapter, so the label shows the name of the printer that was
                        // actually stored.
                        String bluetoothAddress = BluetoothUtil.getPrint(PrintActivity.this);
                        if (bluetoothAddress != null && !bluetoothAddress.equals("")) {
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                            devices.setText(device.getName());
                        }
                    }
                });
                bondDevicesListView.addView(view);
            }
        }
    }
}
