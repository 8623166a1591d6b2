/*
 * Shows and edits the app settings: the feedback, auto-connect and BLE-mode switches, the
 * connected device name, and the app version. Switch states are loaded from App in onCreateView
 * and again in onResume, and each change is written both to App and to the "tempur_config" shared
 * preferences. Changing the BLE switch also disconnects the link that belongs to the mode being
 * left. The device-name field can be edited only in BLE mode and sends a new name through
 * MainActivity on the keyboard's done action. The select-device button opens the search screen for
 * the current mode.
 */
package com.tallerel.tempur.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tallerel.tempur.R;
import com.tallerel.tempur.activity.MainActivity;
import com.tallerel.tempur.util.App;
import com.tallerel.tempur.util.CustomToast;

import org.apache.commons.lang.StringUtils;

public class SettingsFragment extends Fragment {
	public static final String TAG = SettingsFragment.class.getSimpleName();

	/**
	 * Host activity, set in onActivityCreated; the listeners use it, so they must not fire before
	 * then.
	 */
	private MainActivity mainActivity;
	private Button btnSelectDevice;
	private CheckBox checkFeedbackOn, checkAutoConnectOn;
	private ToggleButton toggleBluetoothVersionOn;
	private EditText connectedDeviceName;
	private App globalVariables;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		btnSelectDevice = (Button) view.findViewById(R.id.btnSelectDevice);
		checkFeedbackOn = (CheckBox) view.findViewById(R.id.checkFeedBackOn);
		checkAutoConnectOn = (CheckBox) view
				.findViewById(R.id.checkAutoConnectOn);
		toggleBluetoothVersionOn = (ToggleButton) view
				.findViewById(R.id.toggleBluetoothVersionOn);
		connectedDeviceName = (EditText) view
				.findViewById(R.id.ConnectedDevice);
		globalVariables = (App) this.getActivity().getApplication();
		// The name can be edited only in BLE mode, and the toggle listener keeps this in step when
		// the mode changes.
		if (globalVariables.isBle()) {
			connectedDeviceName.setEnabled(true);
		} else {
			connectedDeviceName.setEnabled(false);
		}
		checkFeedbackOn.setChecked(globalVariables.isFeedBack());
		checkAutoConnectOn.setChecked(globalVariables.isAutoConnect());
		toggleBluetoothVersionOn.setChecked(globalVariables.isBle());

		// On devices without BLE support the mode cannot be changed: the toggle still shows the
		// stored value but is disabled.
		if (!this.getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			toggleBluetoothVersionOn.setEnabled(false);
		}
		// Fallback that is shown as "Vunknown" if the package lookup fails.
		String versionName = "unknown";
		try {
			versionName = this
					.getActivity()
					.getPackageManager()
					.getPackageInfo(this.getActivity().getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		TextView tv = (TextView)view.findViewById(R.id.versionInfo);
		tv.setText("V" + versionName);

		connectedDeviceName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On done, the field is cleared if there is no BLE connection, a blank
						// entry (after trimming) restores the current device name, and any other
						// entry is sent. Both rejected cases return true and skip hiding the
						// cursor.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String newDeviceName = connectedDeviceName
									.getText().toString().trim();
							// The check uses the BLE connection flag, which matches the field
							// being enabled only in BLE mode.
							if (!mainActivity.ismConnected()) {
								CustomToast.showToast(
										mainActivity.getBaseContext(),
										R.string.noDevice, 1000);
								connectedDeviceName.setText("");
								return true;
							}
							if (StringUtils.isEmpty(newDeviceName)) {
								CustomToast.showToast(
										mainActivity.getBaseContext(),
										R.string.less_input, 1000);
								connectedDeviceName.setText(mainActivity
										.getmDeviceName());
								return true;
							}
							mainActivity.sendDeviceName(newDeviceName);
							Log.d(TAG, newDeviceName);
						}
						// Also reached for every other action; returning false lets the editor
						// apply its default handling.
						connectedDeviceName.setCursorVisible(false);
						return false;
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkFeedbackOn.setChecked(globalVariables.isFeedBack());
		checkAutoConnectOn.setChecked(globalVariables.isAutoConnect());
		toggleBluetoothVersionOn.setChecked(globalVariables.isBle());
		if (globalVariables.isBle()) {
			if (mainActivity.ismConnected()) {
				connectedDeviceName.setText(mainActivity.getmDeviceName());
			}
		} else {
			if (mainActivity.getBtConnect()) {
				connectedDeviceName.setText(mainActivity.getmBtName());
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ButtonListener listener = new ButtonListener();
		btnSelectDevice.setOnTouchListener(listener);
		CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
		checkFeedbackOn.setOnCheckedChangeListener(checkedChangeListener);
		checkAutoConnectOn.setOnCheckedChangeListener(checkedChangeListener);
		toggleBluetoothVersionOn
				.setOnCheckedChangeListener(checkedChangeListener);
		mainActivity = (MainActivity) getActivity();
	}

	/**
	 * Lets the host push a name into the field; it must be called after onCreateView.
	 */
	public void setDeviceName(String name) {
		connectedDeviceName.setText(name);
	}

	/**
	 * Acts only on release, so the search screen opens once per tap; press and move events are
	 * consumed with no effect.
	 */
	class ButtonListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: {
				switch (v.getId()) {
				case R.id.btnSelectDevice:
					if (globalVariables.isBle()) {
						mainActivity.goBleSearchActivity();
					} else {
						mainActivity.goClassicSearchActivity();
					}
					break;
				default:
					break;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				break;
			}
			return true;
		}
	}

	/**
	 * Copies each switch into App and into the "tempur_config" preferences under its own key;
	 * commit writes synchronously before returning.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences prefs = mainActivity.getSharedPreferences(
					"tempur_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			switch (buttonView.getId()) {
			case R.id.checkFeedBackOn:
				globalVariables.setFeedBack(isChecked);
				editor.putBoolean("isFeedBack", isChecked);
				break;
			case R.id.checkAutoConnectOn:
				globalVariables.setAutoConnect(isChecked);
				editor.putBoolean("isAutoConnect", isChecked);
				break;
			case R.id.toggleBluetoothVersionOn:
				globalVariables.setBle(isChecked);
				editor.putBoolean("isBle", isChecked);
				// Leaving BLE mode drops a BLE connection and entering it drops a classic one, and
				// the shown name is cleared so it never names a device from the other mode.
				if (!isChecked && mainActivity.ismConnected()) {
					mainActivity.disconnectBleBox();
					connectedDeviceName.setText("");
				} else if (isChecked && mainActivity.getBtConnect()) {
					mainActivity.disconnectClassicBt();
					connectedDeviceName.setText("");
				}

				if (isChecked) {
					connectedDeviceName.setEnabled(true);
				} else {
					connectedDeviceName.setEnabled(false);
				}
				break;
			default:
				break;
			}
			editor.commit();
		}
	}
}
