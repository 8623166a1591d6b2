package com.tallerel.tempur.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** Runs an LE scan while open and lists the devices found; a pick returns its address. */
public class BleSearchActivity extends ClassicSearchActivity implements
		BluetoothAdapter.LeScanCallback {

	@Override
	protected void search(BluetoothAdapter adapter) {
		adapter.startLeScan(this);
	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addDevice(device);
			}
		});
	}

	@Override
	public void finish() {
		BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
		super.finish();
	}
}
