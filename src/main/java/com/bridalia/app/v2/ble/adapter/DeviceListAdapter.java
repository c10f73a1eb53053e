/*
 * Shows scanned BLE devices as rows of name, address and a connect button, reading straight from
 * the caller's list of CustomBluetoothDevice. Rows are recycled through a Holder kept in the view
 * tag. The button's click behaviour comes from each device's own listener, so the adapter itself
 * reacts to nothing.
 */
package com.bridalia.app.v2.ble.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.ble.entity.CustomBluetoothDevice;

import java.util.List;

/**
 * 蓝牙设备列表适配器
 */
@SuppressLint("InflateParams")
public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list itself, not a copy. Add or change entries there, then call
	 * notifyDataSetChanged to refresh.
	 */
	private List<CustomBluetoothDevice> mItems;

	public DeviceListAdapter(Context context, List<CustomBluetoothDevice> dataList) {
		this.context = context;
		this.mItems = dataList;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public CustomBluetoothDevice getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ble_device, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.ble_device_name);
			holder.address = (TextView) convertView.findViewById(R.id.ble_device_address);
			holder.connect = (TextView) convertView.findViewById(R.id.ble_device_connect);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CustomBluetoothDevice device = mItems.get(position);
		String name = device.getName();
		holder.name.setText(TextUtils.isEmpty(name) ? "Unknown Device" : name);
		holder.address.setText(device.getAddress());
		// Only state 0 shows 连接; any other value shows 已连接.
		holder.connect.setText(device.getState() == CustomBluetoothDevice.STATE_DISCONNECTED ? "连接" : "已连接");
		// The listener is set on every bind, even when it is null, because a recycled row would
		// otherwise keep the previous device's listener.
		holder.connect.setOnClickListener(device.getOnClickListener());
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView address;
		TextView connect;
	}
}
