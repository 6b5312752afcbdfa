/*
 * Settings screen for choosing between a cloud printer (mode 1) and a Bluetooth printer (mode 2)
 * and showing the chosen printer's state. Switching the radio group toggles the two layouts,
 * records the mode through CloudBaseInfo and runs initCloudPrint or initBluetoothPrint. The cloud
 * path sends a device number to Request.getPrintStatus, and initPrintStatus turns the JSON reply
 * into status text. The Bluetooth path starts discovery: the receiver gathers bonded devices into
 * bondDevicesList and, when discovery ends, addBondDevicesToListView builds a row for each
 * printer-class device. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralvivia.salefood.simple.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.Request;

import java.util.ArrayList;

/**
 * 云设置
 */
public class PrintCloudActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adapter taken when the field is initialised and shared by initBluetoothPrint, the receiver
     * and the row click handlers.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private TextView deviceNo;
    private TextView deviceDescribe;
    private EditText deviceNoEdit;
    private CheckBox printModel;
    private TextView deviceStatus;
    private TextView devicesBluetooth;
    private TextView searchOneToOnePromit;
    private LinearLayout bondDevicesListView;
    /**
     * Bonded devices seen during the current discovery. It stays null until initBluetoothPrint
     * first runs, and while it is null the receiver ignores found devices.
     */
    private ArrayList<BluetoothDevice> bondDevicesList = null;

    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 0x0B01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_cloud);
        // Runtime permission checks exist only from Android 6.0 (M); older versions rely on the
        // manifest grant. The answer arrives in onRequestPermissionsResult, which restarts
        // Bluetooth setup if the permission was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.print_setting_lable);
        Button mRightBn = (Button) findViewById(R.id.right_bn);
        mRightBn.setText(R.string.refresh);
        mRightBn.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        RadioButton twoMode = (RadioButton) findViewById(R.id.two_radiobn);
        RadioButton threeMode = (RadioButton) findViewById(R.id.three_radiobn);
        final View cloudProduct = findViewById(R.id.cloud_layout);
        final View bluetoothStock = findViewById(R.id.bluetooth_layout);
        /*设置RadioGroup中RadioButton切换事件*/
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.two_radiobn) {
                    cloudProduct.setVisibility(View.VISIBLE);
                    bluetoothStock.setVisibility(View.GONE);
                    CloudBaseInfo.setPrintMode(PrintCloudActivity.this, 1);
                    initCloudPrint();
                } else if (checkedId == R.id.three_radiobn) {
                    cloudProduct.setVisibility(View.GONE);
                    bluetoothStock.setVisibility(View.VISIBLE);
                    CloudBaseInfo.setPrintMode(PrintCloudActivity.this, 2);
                    initBluetoothPrint();
                }
            }
        });
        // Each button gets its own Drawable instance so each keeps its own checked state. Bounds
        // of 25dp square are set explicitly because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without bounds.
        Drawable drawable1 = getResources().getDrawable(R.drawable.radio);
        drawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        twoMode.setCompoundDrawables(drawable1, null, null, null);
        threeMode.setCompoundDrawables(drawable2, null, null, null);


        deviceNo = (TextView) findViewById(R.id.device_no);
        deviceDescribe = (TextView) findViewById(R.id.device_describe);
        deviceStatus = (TextView) findViewById(R.id.device_status);
        TextView mEditBn = (TextView) findViewById(R.id.edit_bn);
        mEditBn.setOnClickListener(this);
        deviceNoEdit = (EditText) findViewById(R.id.device_no_edit);
        printModel = (CheckBox) findViewById(R.id.print_model);

        Button mLinkBluetoothBn = (Button) findViewById(R.id.link_bluetooth_bn);
        mLinkBluetoothBn.setOnClickListener(this);
        devicesBluetooth = (TextView) findViewById(R.id.devices);
        bondDevicesListView = (LinearLayout) findViewById(R.id.bondDevices);
        searchOneToOnePromit = (TextView) findViewById(R.id.search_one_to_one_promit);

        // Registered before the mode is applied below, because choosing Bluetooth mode starts
        // discovery at once and its broadcasts must be caught.
        IntentFilter filter = new IntentFilter();
        //找到设备的广播
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //设备扫描开始
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        //设备扫描结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //状态改变的广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //注册广播
        registerReceiver(receiver, filter);

        // A stored mode other than 1 or 2 leaves both buttons unchecked, so the listener never
        // runs and neither init method is called.
        if (CloudBaseInfo.getPrintMode(this) == 1) {
            twoMode.setChecked(true);
        } else if (CloudBaseInfo.getPrintMode(this) == 2) {
            threeMode.setChecked(true);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bluetooth setup is retried only when this request was granted and Bluetooth mode is
        // current. grantResults is empty when the request is cancelled, which the length check
        // covers.
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && CloudBaseInfo.getPrintMode(this) == 2) {
            initBluetoothPrint();
        }
    }

    //初始化云打印数据
    private void initCloudPrint() {
        // Shows the stored device number and model label, then queries its status. An empty or
        // null stored number just clears the status text.
        String cloudPrintInfo = CloudBaseInfo.getCloudPrintInfo(PrintCloudActivity.this);
        if (cloudPrintInfo != null && !cloudPrintInfo.equals("")) {
            deviceNo.setText(cloudPrintInfo);

            // Model 1 shows the label and 0 clears it. Any other value leaves whatever text was
            // there before.
            if (CloudBaseInfo.getCloudPrintModel(PrintCloudActivity.this) == 1) {
                deviceDescribe.setText(getText(R.string.print_model_one).toString());
            } else if (CloudBaseInfo.getCloudPrintModel(PrintCloudActivity.this) == 0) {
                deviceDescribe.setText("");
            }

            // A null or empty reply and a thrown exception get different messages. Parse failures
            // thrown from initPrintStatus also land in this catch.
            try {
                String printStatus = Request.getPrintStatus(cloudPrintInfo);
                if (printStatus != null && !printStatus.equals("")) {
                    initPrintStatus(printStatus);
                } else {
                    deviceStatus.setText(R.string.cloud_service_exception);
                }
            } catch (Exception e) {
                deviceStatus.setText(R.string.cloud_service_request_exception);
            }

        } else {
            deviceStatus.setText("");
        }
    }

    private void initBluetoothPrint() {
        // A fresh list on each run drops devices from an earlier scan. The receiver adds to
        // whichever list is current.
        bondDevicesList = new ArrayList<BluetoothDevice>();
        bondDevicesList.clear();
        // Before scanning, shows the name of the printer saved earlier, looked up by its stored
        // address.
        String printAddress = BluetoothUtil.getPrint(PrintCloudActivity.this);
        if (printAddress != null && !printAddress.equals("")){
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printAddress);
            devicesBluetooth.setText(device.getName());
        }
        //找设备
        bluetoothAdapter.startDiscovery();
    }

    private void initPrintStatus(String printStatus) {
        // Reads the top-level "code": -3, -4 and -5 map to error messages, and 1 means a
        // statusList follows. Any other code leaves the status text unchanged, and a missing
        // "code" throws to the caller's catch.
        JsonParser parser = new JsonParser();   //创建JSON解析器
        JsonObject status = parser.parse(printStatus).getAsJsonObject();
        int code = status.get("code").getAsInt();
        switch (code) {
            case -3:
                deviceStatus.setText(R.string.member_code_exception);//membercode错误
                break;
            case -4:
                deviceStatus.setText(R.string.apikey_exception);//APIkey错误
                break;
            case -5:
                deviceStatus.setText(R.string.device_no_exception);//未知的设备
                break;
            case 1:
                JsonArray statusList = status.get("statusList").getAsJsonArray();//打印机状态
                // Each entry overwrites deviceStatus, so with two entries only the second one's
                // text stays visible.
                for (int i = 0; i < statusList.size(); i++) {
                    JsonObject printState = statusList.get(i).getAsJsonObject();
                    int printerStatus = printState.get("online").getAsInt();
                    int printerState = printState.get("status").getAsInt();

                    // An online or status value not handled below leaves its string null, and
                    // String.format then writes the text null in that slot.
                    String webStatus = null;
                    String state = null;
                    //判断打印机是否联网
                    if (printerStatus == 0) {
                        //离线
                        webStatus = getResources().getString(R.string.web_off_line);
                    } else if (printerStatus == 1) {
                        //联网
                        webStatus = getResources().getString(R.string.web_on_line);
                    }

                    switch (printerState) {
                        case 0:
                            //正在联网
                            state = getResources().getString(R.string.printer_go_online);
                            break;
                        case 1:
                            //正常
                            state = getResources().getString(R.string.printer_normal);
                            break;
                        case 2:
                            //缺纸
                            state = getResources().getString(R.string.printer_missing_paper);
                            break;
                        case 3:
                            //其他原因异常
                            state = getResources().getString(R.string.printer_other);
                            break;
                        case 4:
                            //过热
                            state = getResources().getString(R.string.printer_over_heat);
                            break;
                        case 5:
                            //开盖
                            state = getResources().getString(R.string.printer_open_lid);
                            break;
                        case 8:
                            //打印机暂停打印
                            state = getResources().getString(R.string.printer_pause);
                            break;
                        case 9:
                            //正在打印
                            state = getResources().getString(R.string.printer_in_printing);
                            break;
                    }
                    // The format string takes two arguments: the network state first, then the
                    // printer state.
                    deviceStatus.setText(String.format(getText(R.string.device_status_info).toString(), webStatus, state));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn://刷新打印机状态
                // Refresh uses the stored device number, not the edit box. Without a stored number
                // it shows a toast asking the user to set up the printer.
                String printInfo = CloudBaseInfo.getCloudPrintInfo(PrintCloudActivity.this);
                if (printInfo != null && !printInfo.equals("")) {
                    try {
                        String printStatus = Request.getPrintStatus(printInfo);
                        if (printStatus != null && !printStatus.equals("")) {
                            initPrintStatus(printStatus);
                        } else {
                            deviceStatus.setText(R.string.cloud_service_exception);
                        }
                    } catch (Exception e) {
                        deviceStatus.setText(R.string.cloud_service_request_exception);
                    }
                } else {
                    showToast(R.string.setting_print);
                }
                break;
            case R.id.edit_bn://把当前设备编号填入编辑框
                if (deviceNo.getText().toString() != null) {
                    // Copies the stored model into the checkbox and the displayed number into the
                    // edit box, so the user can change them and commit again. Model values other
                    // than 0 or 1 leave the checkbox as it was.
                    if (CloudBaseInfo.getCloudPrintModel(PrintCloudActivity.this) == 1) {
                        printModel.setChecked(true);
                    } else if (CloudBaseInfo.getCloudPrintModel(PrintCloudActivity.this) == 0) {
                        printModel.setChecked(false);
                    }
                    deviceNoEdit.setText(deviceNo.getText().toString());
                }
                break;
            // This is the screen's own button. Rows inflated in addBondDevicesToListView reuse the
            // same id but carry their own listeners, so their clicks never reach this case.
            case R.id.link_bluetooth_bn://绑定
                addBondDevices();
                break;
        }
    }

    private void addBondDevices() {
        // Shows the edited number, queries its status, then stores the model and number. Storing
        // happens whatever the query returns, so a number the service reports as unknown (-5) is
        // still saved. An empty box only shows a toast.
        String deviceNoStr = deviceNoEdit.getText().toString();
        if (deviceNoStr != null && !deviceNoStr.equals("")) {
            deviceNo.setText(deviceNoStr);
            if (printModel.isChecked()) {
                deviceDescribe.setText(getText(R.string.print_model_one).toString());
            } else {
                deviceDescribe.setText("");
            }
            try {
                String printStatus = Request.getPrintStatus(deviceNoStr);
                if (printStatus != null && !printStatus.equals("")) {
                    initPrintStatus(printStatus);
                } else {
                    deviceStatus.setText(R.string.cloud_service_exception);
                }
            } catch (Exception e) {
                deviceStatus.setText(R.string.cloud_service_request_exception);
            }
            // A checked box is stored as model 1 and an unchecked one as 0, matching the values
            // initCloudPrint and the edit button read back.
            if (printModel.isChecked()) {
                CloudBaseInfo.setCloudPrintModel(PrintCloudActivity.this, 1);
            } else {
                CloudBaseInfo.setCloudPrintModel(PrintCloudActivity.this, 0);
            }
            CloudBaseInfo.setCloudPrintInfo(PrintCloudActivity.this, deviceNoStr);
        } else {
            showToast(R.string.device_no_null);
        }
    }

    //广播改变UI界面
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A single receiver handles discovery results, discovery start and end, and adapter
            // on/off changes.
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//找到设备
                // Only bonded devices are kept. The contains check stops duplicates when discovery
                // reports the same device more than once.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //已配对且未在列表中
                if (device.getBondState() == BluetoothDevice.BOND_BONDED
                        && bondDevicesList != null
                        && !bondDevicesList.contains(device)) {
                    bondDevicesList.add(device);//把该设备添加到已绑定设备的列表中
                }
            } else {

                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {//搜索设备开始
                    searchOneToOnePromit.setText(R.string.search_device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//搜索设备结束
                    // When discovery ends, the searching prompt is cleared and the collected
                    // devices are drawn.
                    searchOneToOnePromit.setText("");
                    addBondDevicesToListView();
                }
            }
            //根据手机蓝牙状态启用或禁用设备列表
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // This check sits outside the chain above because a state change matches none of
                // its branches. It reads the adapter's current state rather than the intent extra,
                // and intermediate states such as turning on leave the list's enabled flag alone.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    bondDevicesListView.setEnabled(true);
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    bondDevicesListView.setEnabled(false);
                }
            }

        }
    };

    private void addBondDevicesToListView() {
        // Old rows are removed first so repeated scans do not stack duplicates. A null list leaves
        // the container empty.
        bondDevicesListView.removeAllViews();
        if (bondDevicesList == null) {
            return;
        }
        for (int i = 0; i < bondDevicesList.size(); i++) {
            final BluetoothDevice bluetoothDevice = bondDevicesList.get(i);
            // Only devices whose major class is IMAGING, the class Bluetooth printers report, get
            // a row.
            if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                View view = getLayoutInflater().inflate(R.layout.bond_device_item, null);

                TextView deviceName = (TextView) view.findViewById(R.id.device_bluetooth_name);
                Button deviceLink = (Button) view.findViewById(R.id.link_bluetooth_bn);
                deviceName.setText(bluetoothDevice.getName());
                deviceLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the chosen address through BluetoothUtil, then reads it back and
                        // shows the name looked up from the stored address, so the label matches
                        // what was saved.
                        devicesBluetooth.setText(bluetoothDevice.getName());
                        BluetoothUtil.setPrint(PrintCloudActivity.this, bluetoothDevice.getAddress());
                        String printAddress = BluetoothUtil.getPrint(PrintCloudActivity.this);
                        if (printAddress != null && !printAddress.equals("")){
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printAddress);
                            devicesBluetooth.setText(device.getName());
                        }
                    }
                });
                bondDevicesListView.addView(view);
            }
        }
    }
}
