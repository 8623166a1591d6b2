/*
 * Hosts the remote and settings fragments in one container, switching tabs by showing one and
 * hiding the other, and owns both links to the base. Key presses reach sendSingleMessage, which
 * writes a 4-byte frame either to the GATT key-code characteristic or to the RFCOMM socket, as
 * App.isBle says at call time. A pick from a search screen returns in onActivityResult, where it
 * is saved under a key per link kind and then connected. BluetoothLeService reports through
 * onBleState, and the classic reader thread reports through updateTimerStatus and
 * disconnectClassicBt.
 */
package com.tallerel.tempur.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tallerel.tempur.R;
import com.tallerel.tempur.fragment.RemoteFragment;
import com.tallerel.tempur.fragment.SettingsFragment;
import com.tallerel.tempur.util.App;
import com.tallerel.tempur.util.BluetoothLeService;
import com.tallerel.tempur.util.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Holds the remote and settings screens behind two tabs, and the link to the base: classic
 * Bluetooth (RFCOMM) or BLE, as the settings choose. A key code goes to the base as 4 bytes,
 * big-endian.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * The standard Serial Port Profile UUID, used to open the RFCOMM socket.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final RemoteFragment remoteFragment = new RemoteFragment();
	private final SettingsFragment settingsFragment = new SettingsFragment();
	private final Handler mHandler = new Handler();
	private App globalVariables;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * mConnected and init are the BLE states (link up, notifications on), set by onBleState on the
	 * UI thread and cleared by disconnectBleBox; btConnect is the classic socket state.
	 */
	private boolean mConnected, init, btConnect;
	private String mDeviceName, mBtName;
	private BluetoothSocket mSocket;
	private long mKeyCode;
	/**
	 * Sends mKeyCode and reposts itself every 100 ms; it stops only when setContinueKeyCode,
	 * buttonUp or disconnectClassicBt remove it.
	 */
	private final Runnable mRepeatKeyCode = new Runnable() {
		@Override
		public void run() {
			sendSingleMessage(mKeyCode);
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		globalVariables = (App) getApplication();
		mBluetoothLeService = new BluetoothLeService(this);
		// Both fragments are added once; the tabs only toggle visibility, so each fragment keeps
		// its views and state.
		getSupportFragmentManager().beginTransaction().add(R.id.content, remoteFragment)
				.add(R.id.content, settingsFragment).hide(settingsFragment).commit();
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean remote = v.getId() == R.id.btnRemote;
				getSupportFragmentManager().beginTransaction()
						.show(remote ? remoteFragment : settingsFragment)
						.hide(remote ? settingsFragment : remoteFragment).commit();
			}
		};
		findViewById(R.id.btnRemote).setOnClickListener(tabListener);
		findViewById(R.id.btnSettings).setOnClickListener(tabListener);
	}

	public BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}

	public boolean ismConnected() {
		return mConnected;
	}

	public boolean isInit() {
		return init;
	}

	public boolean getBtConnect() {
		return btConnect;
	}

	public String getmDeviceName() {
		return mDeviceName;
	}

	public String getmBtName() {
		return mBtName;
	}

	public void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
	}

	public void showRemoteMessage(int resId) {
		CustomToast.showToast(this, resId, 1000);
	}

	/** Sends the key code now and every 100 ms until buttonUp. */
	public void setContinueKeyCode(long keyCode) {
		mKeyCode = keyCode;
		// Removing any pending repeat first keeps a single chain alive; without it each new press
		// would add another 100 ms chain.
		mHandler.removeCallbacks(mRepeatKeyCode);
		mRepeatKeyCode.run();
	}

	public void buttonUp() {
		// Stops the repeat and sends code 0 as the release; a 250 ms hold of code 1 sends 1 at 0,
		// 100 and 200 ms, then 0.
		mHandler.removeCallbacks(mRepeatKeyCode);
		sendSingleMessage(0);
	}

	public void sendSingleMessage(long keyCode) {
		// The code is cast to int, so only its low 32 bits go out, big-endian: 0x08000000 becomes
		// bytes 08 00 00 00. With no found service or no classic link the frame is dropped without
		// notice, and a failed socket write closes the link.
		byte[] frame = ByteBuffer.allocate(4).putInt((int) keyCode).array();
		if (globalVariables.isBle()) {
			mBluetoothLeService.write(BluetoothLeService.UUID_KEY_CODE, frame);
		} else if (btConnect) {
			try {
				mSocket.getOutputStream().write(frame);
			} catch (IOException e) {
				disconnectClassicBt();
			}
		}
	}

	public void sendDeviceName(String name) {
		mBluetoothLeService.write(BluetoothLeService.UUID_DEVICE_NAME,
				name.getBytes(Charset.forName("UTF-8")));
		mDeviceName = name;
	}

	public void goBleSearchActivity() {
		startActivityForResult(new Intent(this, BleSearchActivity.class), 0);
	}

	public void goClassicSearchActivity() {
		startActivityForResult(new Intent(this, ClassicSearchActivity.class), 0);
	}

	/** The picked device is remembered for auto-connect, one address per link kind. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Both search screens return the address under this same extra key.
			String address = data.getStringExtra(ClassicSearchActivity.EXTRA_ADDRESS);
			getSharedPreferences("tempur_config", MODE_PRIVATE).edit()
					.putString(addressKey(), address).commit();
			connect(address);
		}
	}

	private String addressKey() {
		return globalVariables.isBle() ? "bleAddress" : "btAddress";
	}

	public void autoConnectedBluetooth() {
		String address = getSharedPreferences("tempur_config", MODE_PRIVATE).getString(
				addressKey(), null);
		// Skips when the active link kind is already up, so a repeated call does not reconnect.
		if (address != null && !(globalVariables.isBle() ? mConnected : btConnect)) {
			connect(address);
		}
	}

	private void connect(final String address) {
		if (globalVariables.isBle()) {
			mBluetoothLeService.connect(address);
			return;
		}
		// The socket connects and then reads on a thread of its own; each byte is a timer status.
		new Thread() {
			@Override
			public void run() {
				final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
						address);
				try {
					// connect blocks until the link is up or fails, which is why this runs off the
					// UI thread; any IOException here or from read ends in the catch and then in
					// disconnectClassicBt.
					mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					mSocket.connect();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btConnect = true;
							mBtName = device.getName();
							settingsFragment.setDeviceName(mBtName);
						}
					});
					InputStream in = mSocket.getInputStream();
					// read blocks for each byte and returns -1 once the base closes the stream,
					// which ends the loop and leads to the disconnect below.
					for (int data = in.read(); data != -1; data = in.read()) {
						updateTimerStatus((byte) data);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						disconnectClassicBt();
					}
				});
			}
		}.start();
	}

	public void disconnectClassicBt() {
		btConnect = false;
		mHandler.removeCallbacks(mRepeatKeyCode);
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnectBleBox() {
		mBluetoothLeService.disconnect();
		mConnected = init = false;
	}

	/** From BluetoothLeService: the link is up (with the base's name), ready, or down. */
	public void onBleState(final boolean connected, final boolean ready, final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A down event passes a null name, so the last name is kept; ready stays false
				// until the notification descriptor write succeeds.
				mConnected = connected;
				init = ready;
				if (name != null) {
					mDeviceName = name;
					settingsFragment.setDeviceName(name);
				}
			}
		});
	}

	public void updateTimerStatus(final byte data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remoteFragment.updateTimerStatus(data);
			}
		});
	}
}
