/*
 * Drives one GATT connection at a time and is its own callback. connect opens it,
 * onConnectionStateChange starts discovery, onServicesDiscovered checks for all three
 * characteristics and turns on timer notifications, and onDescriptorWrite reports ready. Every
 * state change goes to MainActivity.onBleState, and the first byte of each timer notification goes
 * to updateTimerStatus.
 */
package com.tallerel.tempur.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.tallerel.tempur.activity.MainActivity;

import java.util.UUID;

/**
 * The BLE link to the base: one GATT service with a key-code, a device-name and a timer-status
 * characteristic. Link events go to MainActivity.
 */
public class BluetoothLeService extends BluetoothGattCallback {
	public static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_KEY_CODE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_DEVICE_NAME = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_TIMER_STATUS = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** True from connection until the services are found. */
	public boolean isDiscovering;
	private final MainActivity mainActivity;
	private BluetoothGatt mBluetoothGatt;

	public BluetoothLeService(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void connect(String address) {
		// Closing any old GATT first means a new pick never leaves two open connections reporting
		// to this object.
		disconnect();
		// autoConnect false asks for a direct connection attempt; the outcome arrives later in
		// onConnectionStateChange.
		mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.connectGatt(mainActivity, false, this);
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		isDiscovering = false;
	}

	/** Writes the value to the characteristic; nothing is written before the services are found. */
	public void write(UUID uuid, byte[] value) {
		// Before connect, or before discovery has found the service, there is no service and the
		// value is dropped with no error or queue.
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt
				.getService(UUID_SERVICE);
		if (service != null) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			characteristic.setValue(value);
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Any state other than connected, such as disconnecting, counts as down and sends a null
		// name.
		isDiscovering = newState == BluetoothProfile.STATE_CONNECTED;
		mainActivity.onBleState(isDiscovering, false, isDiscovering ? gatt.getDevice().getName() : null);
		if (isDiscovering) {
			gatt.discoverServices();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		isDiscovering = false;
		BluetoothGattService service = gatt.getService(UUID_SERVICE);
		BluetoothGattCharacteristic timer = service == null ? null : service
				.getCharacteristic(UUID_TIMER_STATUS);
		// Ready is reached only if all three characteristics exist and local notification is
		// enabled; otherwise nothing more happens and init stays false.
		if (timer != null && service.getCharacteristic(UUID_KEY_CODE) != null
				&& service.getCharacteristic(UUID_DEVICE_NAME) != null
				&& gatt.setCharacteristicNotification(timer, true)) {
			BluetoothGattDescriptor config = timer.getDescriptor(UUID_CLIENT_CONFIG);
			// Writing the client config descriptor asks the base to send notifications; the
			// outcome comes to onDescriptorWrite.
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(config);
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			mainActivity.onBleState(true, true, null);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Only the first byte of the value is used as the timer status.
		mainActivity.updateTimerStatus(characteristic.getValue()[0]);
	}
}
