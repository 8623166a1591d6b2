/*
 * Presents a bed remote whose buttons share one touch listener that calls the hosting
 * MainActivity's key-sending methods, and shows a timer image whose state is pushed in from
 * outside. Views are looked up in onCreateView, and listeners are attached in onActivityCreated,
 * where the host activity reference is also captured, so touches are only handled after both have
 * run. Each touch first passes a connection gate for the Bluetooth mode chosen in App (BLE or
 * classic). Most buttons then pass a key code to setContinueKeyCode on press and call buttonUp on
 * release, while several buttons send a single message on release in BLE mode.
 */
package com.tallerel.tempur.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tallerel.tempur.R;
import com.tallerel.tempur.activity.MainActivity;
import com.tallerel.tempur.util.App;

public class RemoteFragment extends Fragment {
	public static final String TAG = RemoteFragment.class.getSimpleName();

	/**
	 * Host activity, assigned in onActivityCreated and null until then, so onTouch relies on that
	 * callback having run.
	 */
	private MainActivity mainActivity;
	private ImageView ivTimer;
	private Button btnTimer, btnMasHeadAdd, btnMasFootAdd, btnHeadUp,
			btnHeadDown, btnFootUp, btnFootDown, btnZg, btnLight, btnAntiSnore,
			btnLounge, btnTv, btnFlat, btnReset;
	/**
	 * Application object holding the shared BLE, feedback and auto-connect flags; onTouch reads
	 * them on every event, so a settings change applies to the next touch.
	 */
	App globalVariables;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remote, container, false);
		ivTimer = (ImageView) view.findViewById(R.id.ivTimer);
		btnTimer = (Button) view.findViewById(R.id.btnTimer);
		btnMasHeadAdd = (Button) view.findViewById(R.id.btnMasHeadAdd);
		btnMasFootAdd = (Button) view.findViewById(R.id.btnMasFootAdd);
		btnHeadUp = (Button) view.findViewById(R.id.btnHeadUp);
		btnHeadDown = (Button) view.findViewById(R.id.btnHeadDown);
		btnFootUp = (Button) view.findViewById(R.id.btnFootUp);
		btnFootDown = (Button) view.findViewById(R.id.btnFootDown);
		btnZg = (Button) view.findViewById(R.id.btnZg);
		btnLight = (Button) view.findViewById(R.id.btnLight);
		btnAntiSnore = (Button) view.findViewById(R.id.btnAntiSnore);
		btnLounge = (Button) view.findViewById(R.id.btnLounge);
		btnTv = (Button) view.findViewById(R.id.btnTv);
		btnFlat = (Button) view.findViewById(R.id.btnFlat);
		btnReset = (Button) view.findViewById(R.id.btnReset);
		// The cast requires the app's Application class to be App; any other class throws
		// ClassCastException here.
		globalVariables = (App) this.getActivity().getApplication();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ButtonListener listener = new ButtonListener();
		// One listener instance serves all fourteen buttons, and onTouch tells them apart by view
		// id.
		for (Button button : new Button[] { btnTimer, btnMasHeadAdd,
				btnMasFootAdd, btnHeadUp, btnHeadDown, btnZg, btnLight,
				btnFlat, btnFootDown, btnFootUp, btnAntiSnore, btnLounge,
				btnTv, btnReset }) {
			button.setOnTouchListener(listener);
		}
		// The cast requires the hosting activity to be MainActivity.
		mainActivity = (MainActivity) getActivity();
	}

	/**
	 * Sets the timer icon from a status byte: 0xFF shows the off icon, 1 to 3 show the 10, 20 and
	 * 30 minute icons, and any other value leaves the current icon unchanged. It must be called
	 * after onCreateView, because ivTimer is null before that.
	 */
	public void updateTimerStatus(byte data) {

		switch (data) {
		// The cast is needed because 0xFF is the int 255, which is outside byte range; as a byte
		// it matches -1.
		case (byte) 0xFF:
			ivTimer.setImageResource(R.drawable.ic_timer_off);
			break;
		case 0x01:
			ivTimer.setImageResource(R.drawable.ic_timer_10min);
			break;
		case 0x02:
			ivTimer.setImageResource(R.drawable.ic_timer_20min);
			break;
		case 0x03:
			ivTimer.setImageResource(R.drawable.ic_timer_30min);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs a connection gate for the current Bluetooth mode, then maps the touched view id to a
	 * key code. It returns true for every event, so the buttons' own touch handling, such as
	 * pressed state and click listeners, never runs.
	 */
	class ButtonListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Read once up front, so every branch below uses the same feedback setting.
			boolean isFeedBack = globalVariables.isFeedBack();
			if (globalVariables.isBle()) {
				// While the BLE service is discovering, every event is swallowed with no message,
				// releases included.
				if (mainActivity.getmBluetoothLeService() != null
						&& mainActivity.getmBluetoothLeService().isDiscovering) {
					return true;
				}
				// Auto-connect is tried only on press, and it runs before the connection check
				// below.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& globalVariables.isAutoConnect()) {
					mainActivity.autoConnectedBluetooth();
				}
				// Releases are let through even when not connected or not initialised, so they
				// still reach buttonUp or sendSingleMessage; press, move and cancel events show
				// the no-device message instead.
				if ((!mainActivity.ismConnected() || !mainActivity.isInit())
						&& event.getAction() != MotionEvent.ACTION_UP) {
					mainActivity.showRemoteMessage(R.string.noDevice);
					return true;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& globalVariables.isAutoConnect()) {
					mainActivity.autoConnectedBluetooth();
				}
				// In classic mode the gate makes no exception for releases: without a connection,
				// every event shows the message and is consumed.
				if (!mainActivity.getBtConnect()) {
					mainActivity.showRemoteMessage(R.string.noDevice);
					return true;
				}
			}

			// On press, hold-style buttons vibrate if feedback is on and pass a key code to
			// setContinueKeyCode; on release or cancel they call buttonUp. Each code is parsed
			// from hex, so for example "00000004" gives 4.
			switch (v.getId()) {
			case R.id.btnHeadUp:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00000001",
							16));
				}
				break;
			case R.id.btnHeadDown:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00000002",
							16));
				}
				break;
			case R.id.btnFootUp:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00000004",
							16));
				}
				break;
			case R.id.btnFootDown:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00000008",
							16));
				}
				break;
			// Flat, Zg, Light and the two Mas buttons depend on the mode. In BLE mode nothing is
			// sent on press and one sendSingleMessage goes out on release; in classic mode they
			// act like the hold-style buttons.
			case R.id.btnFlat:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					// Cancel also lands in this branch, so in BLE mode a cancelled touch still
					// sends the message.
					if (globalVariables.isBle()) {
						mainActivity.sendSingleMessage(Long.parseLong(
								"08000000", 16));
					} else {
						mainActivity.buttonUp();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					if (!globalVariables.isBle()) {
						mainActivity.setContinueKeyCode(Long.parseLong(
								"08000000", 16));
					}
				}
				break;
			case R.id.btnZg:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					if (globalVariables.isBle()) {
						mainActivity.sendSingleMessage(Long.parseLong(
								"00001000", 16));
					} else {
						mainActivity.buttonUp();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					if (!globalVariables.isBle()) {
						mainActivity.setContinueKeyCode(Long.parseLong(
								"00001000", 16));
					}

				}
				break;
			case R.id.btnAntiSnore:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00008000",
							16));
				}
				break;
			case R.id.btnLounge:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00002000",
							16));
				}
				break;
			case R.id.btnTv:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00004000",
							16));
				}
				break;
			case R.id.btnLight:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					if (globalVariables.isBle()) {
						mainActivity.sendSingleMessage(Long.parseLong(
								"00020000", 16));
					} else {
						mainActivity.buttonUp();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					if (!globalVariables.isBle()) {
						mainActivity.setContinueKeyCode(Long.parseLong(
								"00020000", 16));
					}
				}
				break;
			case R.id.btnMasHeadAdd:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					if (globalVariables.isBle()) {
						mainActivity.sendSingleMessage(Long.parseLong(
								"00000800", 16));
					} else {
						mainActivity.buttonUp();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					if (!globalVariables.isBle()) {
						mainActivity.setContinueKeyCode(Long.parseLong(
								"00000800", 16));
					}
				}
				break;
			case R.id.btnMasFootAdd:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					if (globalVariables.isBle()) {
						mainActivity.sendSingleMessage(Long.parseLong(
								"00000400", 16));
					} else {
						mainActivity.buttonUp();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					if (!globalVariables.isBle()) {
						mainActivity.setContinueKeyCode(Long.parseLong(
								"00000400", 16));
					}

				}
				break;
			case R.id.btnReset:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					// The code 0x08001000 (134221824) is the Flat code 0x08000000 with the Zg code
					// 0x00001000 also set.
					mainActivity.setContinueKeyCode(Long.parseLong("08001000",
							16));
				}
				break;
			case R.id.btnTimer:
				if (event.getAction() == MotionEvent.ACTION_UP
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					mainActivity.buttonUp();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFeedBack) {
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(Long.parseLong("00000200",
							16));
				}
				break;

			// Views with any other id fall through here, and the event is still consumed.
			default:
				break;
			}
			return true;
		}
	}
}
