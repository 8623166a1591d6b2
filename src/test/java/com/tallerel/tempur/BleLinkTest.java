/*
 * Robolectric tests of the BLE link to BedBase: switching the link kind, key frames through the
 * GATT key-code characteristic, timer notifications shown as icons, and renaming the base.
 */
package com.tallerel.tempur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tallerel.tempur.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class BleLinkTest extends AppTestBase {
	@Test
	public void toggleSwitchesLinkKind() throws Exception {
		connect(false);
		main.findViewById(R.id.toggleBluetoothVersionOn).performClick();
		assertFalse(main.getBtConnect());
		// Switching to BLE drops the classic link and clears the name field.
		assertEquals("", text(R.id.ConnectedDevice));
		assertTrue(main.findViewById(R.id.ConnectedDevice).isEnabled());
		app.setBle(false);
		app.onCreate();
		assertTrue(app.isBle());
		// With the LE feature turned off, a new MainActivity must disable the toggle.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(restarted.findViewById(R.id.toggleBluetoothVersionOn).isEnabled());
	}

	@Test
	public void keysSendFrames() throws Exception {
		connect(true);
		hold(R.id.btnHeadUp);
		hold(R.id.btnLight);
		// Holding key 1 gives 1, 1, 1 and the release 0; the light key gives a single 0x20000 and
		// no release frame.
		assertEquals(Arrays.asList(1, 1, 1, 0, 0x20000), base.frames());
	}

	@Test
	public void timerNotificationChangesIcon() throws Exception {
		connect(true);
		base.sendTimerStatus((byte) 0x03);
		base.sendTimerStatus((byte) 0x07);
		// The icon follows the latest status byte.
		assertEquals(R.drawable.ic_timer_30min, timerIcon());
		base.sendTimerStatus((byte) 0xFF);
		assertEquals(R.drawable.ic_timer_off, timerIcon());
	}

	@Test
	public void renameGoesToBase() throws Exception {
		connect(true);
		assertEquals("Bed base", text(R.id.ConnectedDevice));
		EditText name = (EditText) main.findViewById(R.id.ConnectedDevice);
		name.setText("Guest bed");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Guest bed", base.name());
		// A blank name is refused with the less_input toast, and the field keeps the old name.
		name.setText(" ");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(main.getString(R.string.less_input), ShadowToast.getTextOfLatestToast());
		assertEquals("Guest bed", text(R.id.ConnectedDevice));
		main.disconnectBleBox();
		// After disconnect the same action shows noDevice and clears the field.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(main.getString(R.string.noDevice), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.ConnectedDevice));
	}
}
