/*
 * Shared setup and helpers for the Robolectric tests: each test gets a fresh BedBase, the App and
 * a fully created MainActivity. The helpers drive the UI by raw touch events and run the main
 * looper for set times so the 100 ms key repeat fires. connect walks the whole pick flow, from the
 * settings button through the search screen and back into MainActivity.
 */
package com.tallerel.tempur;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallerel.tempur.activity.ClassicSearchActivity;
import com.tallerel.tempur.activity.BleSearchActivity;
import com.tallerel.tempur.activity.MainActivity;
import com.tallerel.tempur.util.App;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app with the stand-in base present and BLE hardware on the phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	BedBase base;
	App app;
	MainActivity main;

	@Before
	public void start() {
		// BedBase is built before MainActivity so the base is already bonded when the activity
		// starts.
		base = new BedBase("Bed base");
		app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void press(int id, int action) {
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Holds the key for 250 ms, releases it and waits as long again. */
	void hold(int id) {
		press(id, MotionEvent.ACTION_DOWN);
		// Idling 250 ms lets the repeat run at 100 and 200 ms, so a hold sends three frames of the
		// code before the 0.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		press(id, MotionEvent.ACTION_UP);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	int timerIcon() {
		return shadowOf(((ImageView) main.findViewById(R.id.ivTimer)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the base on the search screen of the link kind. */
	void connect(boolean ble) throws InterruptedException {
		app.setBle(ble);
		press(R.id.btnSelectDevice, MotionEvent.ACTION_UP);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Class<? extends ClassicSearchActivity> screen = ble ? BleSearchActivity.class
				: ClassicSearchActivity.class;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ClassicSearchActivity search = Robolectric.buildActivity(screen, intent).setup().get();
		base.advertise();
		// Two answers to the scan still give one row, which checks that duplicate addresses are
		// dropped; on the classic screen the row comes from the bonded list.
		base.advertise();
		assertEquals(1, search.getListView().getCount());
		shadowOf(search.getListView()).performItemClick(0);
		// The search screen's result intent is fed to MainActivity as if the system had delivered
		// it.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		if (ble) {
			// A press while the services are being found is ignored.
			assertTrue(main.getmBluetoothLeService().isDiscovering);
			press(R.id.btnHeadUp, MotionEvent.ACTION_DOWN);
			shadowOf(getMainLooper()).idle();
			assertTrue(main.isInit());
		} else {
			awaitLink(true);
		}
	}

	void awaitLink(boolean up) throws InterruptedException {
		// The classic link connects on its own thread, so this polls up to 500 times at 10 ms
		// (about 5 s), running the looper so the UI-thread updates land.
		for (int i = 0; i < 500 && main.getBtConnect() != up; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(up, main.getBtConnect());
	}
}
