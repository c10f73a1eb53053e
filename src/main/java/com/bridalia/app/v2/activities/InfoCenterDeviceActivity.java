/*
 * Lets the user scan for nearby BLE devices, connect to one, and send commands to it by writing a
 * single GATT characteristic. onCreate checks Bluetooth support and power state. It then either
 * shows the connected panel, when the shared BluetoothLeController already holds a GATT, or shows
 * the device list and starts a timed scan. Scan results, the scan timeout and connection outcomes
 * all go through mHandler, and isFailde and isSuccess decide which of a success or a timeout takes
 * effect. Button clicks build short arrays that sendMessage turns into bytes through CommandUtil,
 * and a broadcast receiver reacts to the adapter turning on or off.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.ble.adapter.DeviceListAdapter;
import com.bridalia.app.v2.ble.entity.CustomBluetoothDevice;
import com.bridalia.app.v2.ble.utils.BlueToothController;
import com.bridalia.app.v2.ble.utils.BluetoothLeController;
import com.bridalia.app.v2.ble.utils.CommandUtil;
import com.bridalia.app.v2.ble.utils.Utils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class InfoCenterDeviceActivity extends BaseSwipeActivity {

    /**
     * Request code that onActivityResult checks before reporting a failed Bluetooth enable.
     */
    private static final int REQUEST_ENABLE_BT  = 1;

    /**
     * Delay in milliseconds before WHAT_AUTO_STOP_SCAN ends a scan started by scanLeDevice(true):
     * 10 * 1000 = 10000 ms.
     */
    private static final long SCAN_PERIOD       = 10 * 1000;

    /**
     * Delay in milliseconds after which the WHAT_CONN_FAILED message queued by OnConnClickListener
     * fires, unless a success was handled first.
     */
    public static final int  CONN_TIME_OUT      = 10000;

    /**
     * Message codes switched on in mHandler.handleMessage, so every value must stay distinct from
     * the others.
     */
    private static final int WHAT_TOAST         = 3;

    private static final int WHAT_CONN_SUCCESS  = 4;

    public static final int WHAT_CONN_FAILED   = 5;

    private static final int WHAT_AUTO_STOP_SCAN = 1;

    private static final int WHAT_DEVICE_FOUND  = 2;

    private static final String UUID_KEY_DATA   = "00001800-0000-1000-8000-00805f9b34fb";

    /**
     * Service looked up on currGatt by sendData and sendMessage. If the connected device lacks it,
     * both methods only log an error and write nothing.
     */
    private static final String SERVICE_ID  =     "6e400001-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * Characteristic under SERVICE_ID whose value is set and written for every command. If it is
     * missing, nothing is written and nothing is logged.
     */
    private static final String CHARACTERISTIC_ID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

    private static final String CURR_TITLE = "我的设备";

    private static final String TAG = "BLE/Debug";

    private TextView connectedState;

    private ViewGroup bleListLayout;

    private ViewGroup connectedLayout;

    /**
     * GATT of the connected device, where null means not connected. Button handlers and
     * sendMessage check it before writing. It is set in onCreate or onServiceDiscover and cleared
     * on disconnect or when the adapter turns off.
     */
    private BluetoothGatt currGatt;

    private ListView lvBleList;

    /**
     * Backing list shared with mDevListAdapter. Each change to it is followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    private List<CustomBluetoothDevice> mItems;

    private DeviceListAdapter mDevListAdapter;

    /**
     * Device picked for the current connection attempt. WHAT_CONN_SUCCESS reads its name for the
     * status text, and it is cleared on timeout or disconnect.
     */
    private CustomBluetoothDevice currDevice;

    /**
     * Shared controller taken from getInstance, or created when that returns null. onDestroy only
     * destroys it when no GATT is held, so a live connection outlasts this screen.
     */
    private BluetoothLeController mBLE;

    private BlueToothController mController;

    /**
     * isFailde and isSuccess are set when the timeout or the success message is handled, so
     * whichever of the two arrives later returns early. OnConnClickListener resets both before
     * each attempt.
     */
    private boolean isFailde         = false;

    private boolean isSuccess        = false;

    /**
     * Read from the JUMP_FROM_LPS intent extra. When true, leaving through back or the left title
     * button sets RESULT_FIRST_USER.
     */
    private boolean jumpFromLPS      = false;

    /**
     * True between startLeScan and stopLeScan. It is checked so a running scan is stopped before
     * connecting, on pause, on refresh and when the adapter turns off.
     */
    private boolean isScaning;

    /**
     * Created lazily on the first connect click and reused afterwards.
     */
    private Dialog progressDialog;

    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center_device);

        super.init();

        mController   =   new BlueToothController(this);

        // Defaults to false when the starting intent lacks the extra.
        jumpFromLPS   =   getIntent().getBooleanExtra("JUMP_FROM_LPS", false);

        // 该设备是否支持BLE
        if (!mController.hasBlueTooth()) {
            showToast(getString(R.string.ble_not_supported));
            finish();
        }

        // 是否支持BLE4.0
        if (!mController.isSupportBlueTooth()) {
            Toast.makeText(this, "BLE4.0 is not supported!", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        IntentFilter filter  = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Unregistered in onStop and registered again in onRestart, so the receiver only listens
        // while the screen is between those calls.
        registerReceiver(mReceiver, filter);

        // Reusing an existing controller is what lets onCreate detect a connection made during an
        // earlier visit.
        mBLE      =   BluetoothLeController.getInstance();

        if (mBLE == null) {

            mBLE  =   BluetoothLeController.newInstance(this);
        }

        // With the adapter off, the user is asked to turn it on and nothing else is set up here.
        // Scanning then starts from mReceiver on STATE_ON.
        if (!mController.getBlueToothState()) {

            initConfirmDialog();

            confirmDialog.show();

            return;
        }

        // 判断当前设备是否已连接
        if (mBLE.getBluetoothGatt() != null) {

            currGatt  =  mBLE.getBluetoothGatt();

            changeLayout(true);

        }else {

            changeLayout(false);

            initBleController();

            scanLeDevice(true);
        }
    }

    /**
     * Switches between the device-list panel and the connected panel. The refresh title button is
     * made INVISIBLE, not GONE, while connected, so the title bar keeps its layout.
     */
    private void changeLayout(boolean isBond) {

        if (isBond) {

            bleListLayout.setVisibility(View.GONE);

            connectedLayout.setVisibility(View.VISIBLE);

            titleTxtRight.setVisibility(View.INVISIBLE);

        }else {

            connectedLayout.setVisibility(View.GONE);

            bleListLayout.setVisibility(View.VISIBLE);

            titleTxtRight.setVisibility(View.VISIBLE);
        }
    }

    private void initBleController() {

        // Listeners are registered only when this call performs the initialization; an already
        // initialized controller keeps whatever listeners it had.
        if (!mBLE.hasInit()) {

            if (!mBLE.initialize()) {

                // Initialization failure shows a toast and closes the screen.
                showToast("蓝牙控制器初始化失败");

                finish();
            }

            mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);

            mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }else {

            LogUtil.w(TAG, "BLE控制器已经初始化了");
        }
    }

    private void initProgressDialog() {

        DialogParam param = new DialogParam(this, getString(R.string.txt_connecting), false);

        progressDialog    = DialogUtil.createLoadingDialog(param);
    }

    /**
     * OK asks mController to turn Bluetooth on and closes the dialog; cancel only closes it,
     * leaving the list empty with no scan.
     */
    private void initConfirmDialog() {

        DialogParam param = new DialogParam(this, "此功能需要使用蓝牙，现在打开蓝牙？", false);

        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mController.turnOnBlueTooth(-1);

                confirmDialog.dismiss();
            }
        });

        param.setCancelBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();
            }
        });

        confirmDialog     = DialogUtil.createConfirmDialog(param);
    }

    private void bondBLE() {

        // Five fixed packets are written in this order, each as its own characteristic write
        // through sendData, back to back, with no wait here for onCharacteristicWrite between
        // them.
        byte[] b1 = new byte[]{ (byte) 0xAB, 0x00, 0x00, 0x25, (byte) 0xAA, (byte) 0xC4,
                0x00, 0x01, 0x06, 0x00, 0x10, 0x00, 0x20, 0x31, 0x32, 0x33, 0x34,
                0x35, 0x36, 0x37 };

        sendData(b1);

        byte[] b2 = new byte[] { 0x38, 0x39, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        sendData(b2);

        // Five zero bytes.
        byte[] b3 = new byte[5];

        sendData(b3);

        byte[] b4 = new byte[] { (byte) 0xAB, 0x00, 0x00, 0x0C, (byte) 0xC2,
                (byte) 0xC1, 0x00, 0x02, 0x06, 0x00, 0x01, 0x00, 0x07, 0x61, 0x62, 0x63,
                0x64, 0x65, 0x66, 0x67 };

        sendData(b4);

        byte[] b5 = new byte[] { (byte) 0xAB, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02 };

        sendData(b5);
    }

    private void sendData(byte[] d) {
        // With no GATT this silently does nothing. Unlike sendMessage, it shows no toast.
        if (currGatt != null) {
            BluetoothGattService s = currGatt.getService(UUID
                    .fromString(SERVICE_ID));
            if (s != null) {
                BluetoothGattCharacteristic c = s.getCharacteristic(UUID
                        .fromString(CHARACTERISTIC_ID));
                if (c != null) {
                    c.setValue(d);
                    mBLE.writeCharacteristic(c);
                }
            }else {
                LogUtil.e(TAG, "BLE Service is Null");
            }
        }
    }

    /**
     * A null vals sends CommandUtil.createLEDCommand(); any other array is encoded by
     * CommandUtil.createCommand. Without a connection it only shows a toast.
     */
    private void sendMessage(short[] vals) {

        if (currGatt == null) {

            showToast("未连接设备");

            return;
        }

        BluetoothGattService s             = currGatt.getService(UUID.fromString(SERVICE_ID));

        if (s != null) {

            BluetoothGattCharacteristic c  = s.getCharacteristic(UUID.fromString(CHARACTERISTIC_ID));

            if (c != null) {

                byte[] data      = null;

                if (vals == null) {

                    data         = CommandUtil.createLEDCommand();

                }else {

                    data         = CommandUtil.createCommand(vals);
                }

                c.setValue(data);

                mBLE.writeCharacteristic(c);
            }
        }else {

            LogUtil.e(TAG, "BLE Service is Null");
        }
    }

    // 初始化设备列表
    private void initDeviceList() {

        lvBleList      =  (ListView) findViewById(R.id.lv_bleList);

        // Starts empty; entries are added only by the WHAT_DEVICE_FOUND handler.
        mItems         =  new ArrayList<CustomBluetoothDevice>(0);

        mDevListAdapter=  new DeviceListAdapter(this, mItems);

        lvBleList.setAdapter(mDevListAdapter);

        lvBleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int postion,
                                    long id) {

                CustomBluetoothDevice device = mDevListAdapter
                        .getItem(postion);
                if (device != null) {
                    // An active scan is stopped before connecting. This path sets currDevice
                    // but does not start the connection timeout.
                    if (isScaning) {
                        mController.stopLeScan(mLeScanCallback);
                        isScaning = false;
                    }
                    currDevice = device;
                    isFailde   = false;
                    mBLE.connect(device.getAddress());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tears down the connection and drops the shared controller, so OnConnClickListener
            // fetches or creates one again before the next connect. It then clears the list and
            // starts a fresh scan.
            case R.id.btn_ble_disconnect:
                mBLE.disconnect();
                mBLE.close();
                BluetoothLeController.destoryInstance();
                changeLayout(false);
                mItems.clear();
                currGatt    = null;
                currDevice  = null;
                mDevListAdapter.notifyDataSetChanged();
                scanLeDevice(true);
                break;
            case R.id.btn_send_led:
                if (currGatt == null) {
                    showToast("未连接设备");
                    return;
                }
                showToast("点亮LED");
                // Sends {6, 0, 5, 0, 0}, with unset slots left at zero by array initialization.
                short[] vals = new short[5];
                vals[0] = 0x06;
                vals[2] = 5;
                sendMessage(vals);
                break;
            case R.id.btn_progress:
                if (currGatt == null) {
                    showToast("未连接设备");
                    return;
                }
                showToast("学习进度");
                // Sends {2, 0, 38, 0, 4, 75, 50, 80, 0}.
                short[] vals1 = new short[9];
                vals1[0] = 2;
                vals1[2] = 38;
                vals1[4] = 4;
                vals1[5] = 75;
                vals1[6] = 50;
                vals1[7] = 80;
                sendMessage(vals1);
                break;
            case R.id.btn_set_time:
                if (currGatt == null) {
                    showToast("未连接设备");
                    return;
                }

                syncTime();

                break;
            case R.id.btn_set_alarm:
                if (currGatt == null) {
                    showToast("未连接设备");
                    return;
                }
                showToast("设置闹钟");

                int[] vals2    = new int[8];
                // Produces five comma-separated numbers: two-digit year, month, day, 24-hour hour
                // and minute. Integer.parseInt accepts leading zeros such as "09".
                SimpleDateFormat s = new SimpleDateFormat("yy,M,d,HH,m");
                // 60 * 1000 ms sets the alarm one minute after the current time.
                String date = s.format(new Date(System.currentTimeMillis() + 60 * 1000));

                int c    = 0;
                 for (String val : date.split(","))
                {
                    vals2[c]     = Integer.parseInt(val);
                    c++;
                }

                // Slots 5 to 7 follow the five date fields, giving the 8 values getCustomCommand
                // encodes with ALARM_LENS.
                vals2[5]     = 1;
                vals2[6]     = 0;
                vals2[7]     = 0;

                short[] vals_1 = CommandUtil.getCustomCommand(vals2, CommandUtil.ALARM_LENS);

                // Frame is a five-value header {2, 0, 2, 0, payload length} followed by the
                // payload. For a 10-value payload, vals_2 has 15 entries with vals_2[4] = 10 and
                // the payload at indexes 5 to 14.
                short[] vals_2 = new short[vals_1.length + 5];

                vals_2[0]      = 2;

                vals_2[1]      = 0;

                vals_2[2]      = 2;

                vals_2[3]      = 0;

                vals_2[4]      = (short) vals_1.length;

                c              = 5;

                for (short val : vals_1) {

                    vals_2[c]  = val;

                    c++;
                }

              sendMessage(vals_2);

                break;
            case R.id.btn_ble_rename:
                showToast("修改设备名,后续开放");
                break;
            case R.id.titlebtn_left_act:
                // Same result handling as onBackPressed, so both exits report the same result.
                if (jumpFromLPS) {
                    setResult(RESULT_FIRST_USER);
                }
                finish();
                break;
            case R.id.titletxt_right_act:
                // Refresh only runs with the adapter on. It clears the list, stops any running
                // scan, then starts a new one.
                if (mController.getBlueToothState()) {
                    mItems.clear();
                    mDevListAdapter.notifyDataSetChanged();
                    if (isScaning) {
                        mController.stopLeScan(mLeScanCallback);
                        isScaning = false;
                    }
                    scanLeDevice(true);
                }else {
                    showTopTip(true, "蓝牙未开启", true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same framing as the alarm command, but header slot 2 is 1 instead of 2 and six fields are
     * encoded with TIME_LENS. The format adds seconds, so the loop fills all six slots of vals.
     */
    private void syncTime() {

        showToast("同步时间");

        int[] vals    = new int[6];

        SimpleDateFormat s = new SimpleDateFormat("yy,M,d,HH,m,s");

        String currentDate = s.format(new Date());

        int c    = 0;
        for (String val : currentDate.split(",")) {
            vals[c]     = Integer.parseInt(val);
            c++;
        }

        short[] vals_1 = CommandUtil.getCustomCommand(vals, CommandUtil.TIME_LENS);

        short[] vals_2 = new short[vals_1.length + 5];

        vals_2[0]      = 2;

        vals_2[1]      = 0;

        vals_2[2]      = 1;

        vals_2[3]      = 0;

        vals_2[4]      = (short) vals_1.length;

        c              = 5;

        for (short val : vals_1) {

            vals_2[c]  = val;

            c++;
        }

        sendMessage(vals_2);
    }

    @Override
    public void onBackPressed() {
        if (jumpFromLPS) {
            setResult(RESULT_FIRST_USER);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {

            // Only a non-OK result for the enable request is reported; success needs no action
            // here because mReceiver handles STATE_ON.
            if (resultCode != RESULT_OK) {

                showToast("开启蓝牙失败");
            }
        }
    }

    @Override
    protected void showToast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // 扫描可用蓝牙
    private void scanLeDevice(boolean enable) {
        // Queues the auto-stop message SCAN_PERIOD ahead and disables refresh until stopScan
        // enables it again.
        if (enable) {
            mHandler.sendEmptyMessageDelayed(WHAT_AUTO_STOP_SCAN, SCAN_PERIOD);
            showToast("正在搜索可用设备...");
            titleTxtRight.setEnabled(false);
            isScaning = true;
            mController.startLeScan(mLeScanCallback);
        } else {
            stopScan();
        }
    }

    /**
     * Called from the timeout, onPause and disable paths. It shows a tip when the scan found
     * nothing and re-enables refresh.
     */
    private void stopScan() {
        isScaning = false;
        mController.stopLeScan(mLeScanCallback);
        int count = mItems.size();
        if (count == 0) {
            showTopTip(true, "没有找到可用设备", true);
        }
        titleTxtRight.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the registration that onStop removed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and only prints the trace.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground stops an active scan; stopScan may show the not-found tip as it
        // does.
        if (isScaning) {
            stopScan();
        }
    }

    @Override
    protected void initTitlebar() {

        titlebarView     = findViewById(R.id.titlebar_device);
        titleBtnLeft     = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter   = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtRight    = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleTxtRight.setText(getString(R.string.txt_refresh));
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);
        // Starts disabled; stopScan enables it when a scan ends.
        titleTxtRight.setEnabled(false);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {

        findViewById(R.id.btn_send_led).setOnClickListener(this);

        findViewById(R.id.btn_progress).setOnClickListener(this);

        findViewById(R.id.btn_ble_disconnect).setOnClickListener(this);

        findViewById(R.id.btn_ble_rename).setOnClickListener(this);

        findViewById(R.id.btn_set_alarm).setOnClickListener(this);

        findViewById(R.id.btn_set_time).setOnClickListener(this);

        // Creates mItems and mDevListAdapter, which mHandler, onClick and mReceiver all use
        // afterwards.
        initDeviceList();

        bleListLayout        = (ViewGroup) findViewById(R.id.layout_ble_list);

        connectedLayout      = (ViewGroup) findViewById(R.id.layout_ble_connected);

        connectedState       = (TextView) findViewById(R.id.txt_ble_connected_msg);
    }

    /**
     * Click handler attached to each listed device. It stops scanning, shows the progress dialog,
     * ensures a controller exists and is initialized, connects, resets both outcome flags and arms
     * the connection timeout.
     */
    private class OnConnClickListener implements View.OnClickListener {

        private CustomBluetoothDevice device;

        public OnConnClickListener(CustomBluetoothDevice device) {

            this.device = device;
        }

        @Override
        public void onClick(View v) {

            if (isScaning) {

                mController.stopLeScan(mLeScanCallback);
                isScaning = false;
            }

            if (progressDialog == null) {

                initProgressDialog();
            }

            progressDialog.show();

            mBLE = BluetoothLeController.getInstance();
            if (mBLE == null) {
                mBLE = BluetoothLeController.newInstance(InfoCenterDeviceActivity.this);
            }
            initBleController();

            mBLE.connect(device.getAddress());

            currDevice   = device;

            isFailde     = false;

            isSuccess    = false;

            // Drops a timeout left from an earlier attempt so it cannot fail this one early.
            mHandler.removeMessages(WHAT_CONN_FAILED);

            mHandler.sendEmptyMessageDelayed(WHAT_CONN_FAILED, CONN_TIME_OUT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the shared controller alive while it still holds a GATT, so a later visit can show
        // the connected panel.
        if (mBLE.getBluetoothGatt() == null) {
            BluetoothLeController.destoryInstance();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler     = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_AUTO_STOP_SCAN:// 自动停止扫描
                    stopScan();
                    break;
                case WHAT_DEVICE_FOUND: {// 发现设备

                    // msg.obj carries the BluetoothDevice handed over by onLeScan.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    LogUtil.d(TAG, "发现1个设备,地址:" + device.getAddress());

                    CustomBluetoothDevice temp = new CustomBluetoothDevice();
                    temp.setName(device.getName());
                    temp.setAddress(device.getAddress());
                    // New entries start with state 0 and a listener bound to that same entry.
                    temp.setState(0);
                    temp.setOnClickListener(new OnConnClickListener(temp));
                    mItems.add(temp);
                    mDevListAdapter.notifyDataSetChanged();
                }
                break;
                case WHAT_TOAST:
                    try {
                        // Reads the text from the message's data bundle under the key msg. A
                        // missing bundle or key only prints a stack trace.
                        showToast(msg.getData().getString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WHAT_CONN_SUCCESS:

                    // A timeout that was already handled wins, so a late success is ignored.
                    if (isFailde) return;

                    isSuccess = true;

                    if (progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // The fixed packets are written before the layout switches; currGatt was
                    // already set by onServiceDiscover.
                    bondBLE();

                    showToast("连接成功");

                    changeLayout(true);

                    try {

                        // The try block means a null currDevice only prints a stack trace instead
                        // of stopping the handler.
                        String devName = currDevice.getName();

                        if (TextUtils.isEmpty(devName)) {

                            // Used when the device reports a null or empty name.
                            devName = "Unknown Device";
                        }

                        connectedState.setText(getString(R.string.txt_ble_connected_success, devName));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WHAT_CONN_FAILED:

                    // A success that was already handled wins, so the pending timeout does
                    // nothing.
                    if (isSuccess) return;

                    try {
                         // Wrapped so a failing disconnect still lets the flag, dialog and layout
                         // reset run.
                         mBLE.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isFailde      = true;

                    showToast("连接失败，请重试...");

                    if (progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // Clearing the device makes the next attempt start without a selection carried
                    // over.
                    currDevice    = null;

                    changeLayout(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private BluetoothLeController.OnDataAvailableListener mOnDataAvailable      = new BluetoothLeController.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // Reads are logged as hex only when the status is GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.e(TAG, "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "  + Utils.bytesToHexString(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            // Written bytes are logged after decoding them as a String with the platform default
            // charset.
            LogUtil.e(TAG, "onCharWrite " + gatt.getDevice().getName()
                    + " write "
                    + characteristic.getUuid().toString() + " -> " + new String(characteristic.getValue()));
        }
    };

    private BluetoothLeController.OnServiceDiscoverListener mOnServiceDiscover  = new BluetoothLeController.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {

            // Stored before posting the success message so bondBLE, run from the handler, finds
            // the GATT.
            currGatt = gatt;

            // Hands the success over to mHandler instead of touching views from this callback.
            mHandler.sendEmptyMessage(WHAT_CONN_SUCCESS);
        }
    };

    // 蓝牙状态广播接收器
    private BroadcastReceiver mReceiver                 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which falls to the default branch and shows the
            // unknown-state toast.
            final int state     = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            switch (state) {
                case BluetoothAdapter.STATE_ON:

                    showTopTip(false, "蓝牙已打开", true);

                    // Turning the adapter on starts a scan straight away.
                    scanLeDevice(true);

                    break;
                case BluetoothAdapter.STATE_OFF:
                    // Turning the adapter off stops any scan, disconnects and resets the
                    // controller, clears the GATT, shows the list panel and empties it.
                    if (isScaning) {
                        scanLeDevice(false);
                    }

                    showTopTip(false, "蓝牙已关闭", true);
                    mBLE.disconnect();
                    mBLE.reset();
                    currGatt = null;
                    changeLayout(false);
                    mItems.clear();
                    mDevListAdapter.notifyDataSetChanged();

                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtil.d(TAG, "蓝牙正在关闭...");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtil.d(TAG, "蓝牙正在开启...");
                    break;
                default:
                    showToast("未知蓝牙状态");
                    break;
            }
        }
    };

    // BLE扫描结果回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback              = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // Forwards each result to mHandler so the list is changed on the handler's thread;
            // rssi and scanRecord are not used.
            Message msg = mHandler.obtainMessage();
            msg.what    = WHAT_DEVICE_FOUND;
            msg.obj     = device;
            mHandler.sendMessage(msg);
        }
    };
}
