// Stand-in for the bed base, a device that these machines lack. Through Robolectric's Bluetooth
// shadows it is a paired classic device and a BLE device that answers the app's LE scan and
// offers the app's GATT service. It keeps the key frames and the name that the app sends, and can
// send a timer status byte.
package com.tallerel.tempur;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.tallerel.tempur.util.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BedBase {
	public static final String ADDRESS = "00:11:22:33:44:55";

	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice mDevice = mAdapter.getRemoteDevice(ADDRESS);
	private final List<Integer> mFrames = new ArrayList<Integer>();
	private final BluetoothGattService mService = new BluetoothGattService(
			BluetoothLeService.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic mName = new BluetoothGattCharacteristic(
			BluetoothLeService.UUID_DEVICE_NAME, BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattCharacteristic mTimer = new BluetoothGattCharacteristic(
			BluetoothLeService.UUID_TIMER_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private BluetoothGatt mGatt;

	public BedBase(String name) {
		shadowOf(mDevice).setName(name);
		shadowOf(mAdapter).setBondedDevices(Collections.singleton(mDevice));
		mService.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_KEY_CODE,
				BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				mFrames.add(ByteBuffer.wrap(value).getInt());
				return super.setValue(value);
			}
		});
		mService.addCharacteristic(mName);
		mTimer.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		mService.addCharacteristic(mTimer);
		shadowOf(mDevice).setGattConnectionInterceptor(
				new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
					@Override
					public void onNewGattConnection(final BluetoothGatt gatt) {
						mGatt = gatt;
						shadowOf(gatt).allowCharacteristicNotification(mTimer);
						shadowOf(gatt).notifyConnection(ADDRESS);
						// The services are found later, as over the air.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (!shadowOf(gatt).isClosed()) {
									shadowOf(gatt).addDiscoverableService(mService);
									gatt.discoverServices();
								}
							}
						});
					}
				});
	}

	/** Answers the app's LE scan. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(mAdapter).getLeScanCallbacks()) {
			callback.onLeScan(mDevice, -50, new byte[0]);
		}
	}

	/** The key codes received so far, over either link. */
	public List<Integer> frames() throws IOException {
		DataInputStream in = new DataInputStream(socket().getOutputStreamSink());
		while (in.available() >= 4) {
			mFrames.add(in.readInt());
		}
		return mFrames;
	}

	/** The name last written over BLE. */
	public String name() {
		return new String(mName.getValue(), Charset.forName("UTF-8"));
	}

	public void sendTimerStatus(byte status) throws IOException {
		if (mGatt == null) {
			socket().getInputStreamFeeder().write(status);
		} else {
			mTimer.setValue(new byte[] { status });
			shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mTimer,
					mTimer.getValue());
		}
	}

	/** Ends the classic link from the base's side; the next link gets a new socket. */
	public void drop() throws IOException {
		socket().getInputStreamFeeder().close();
		ShadowBluetoothDevice.reset();
	}

	/** The shadows hand every RFCOMM client the same socket. */
	private ShadowBluetoothSocket socket() throws IOException {
		return shadowOf(mDevice.createRfcommSocketToServiceRecord(null));
	}
}
