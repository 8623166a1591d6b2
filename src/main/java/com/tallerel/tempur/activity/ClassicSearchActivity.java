/*
 * Shows a list of Bluetooth devices that search fills on create, here from the bonded devices,
 * though a subclass may override search to scan instead. addDevice drops repeated addresses, and a
 * tap returns the tapped row's address with RESULT_OK and closes the screen.
 */
package com.tallerel.tempur.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Lists the paired devices; a pick returns its address. */
public class ClassicSearchActivity extends ListActivity {
	public static final String EXTRA_ADDRESS = "address";

	/**
	 * Kept in step with the adapter rows: entry i is the address of row i, which onListItemClick
	 * relies on.
	 */
	private final List<String> mAddresses = new ArrayList<String>();
	private ArrayAdapter<String> mDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDevices);
		search(BluetoothAdapter.getDefaultAdapter());
	}

	protected void search(BluetoothAdapter adapter) {
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			addDevice(device);
		}
	}

	/** Lists each device once, by name and address. */
	protected void addDevice(BluetoothDevice device) {
		if (!mAddresses.contains(device.getAddress())) {
			mAddresses.add(device.getAddress());
			mDevices.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, mAddresses.get(position)));
		finish();
	}
}
