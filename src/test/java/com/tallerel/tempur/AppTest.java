/*
 * Robolectric tests of behaviour without a link: tab switching by visibility, settings flags
 * reloaded by App.onCreate, a press with no link of either kind, and the version label.
 */
package com.tallerel.tempur;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppTestBase {
	@Test
	public void startsOnRemoteAndTabsSwitch() {
		assertTrue(main.findViewById(R.id.btnHeadUp).isShown());
		assertFalse(main.findViewById(R.id.btnSelectDevice).isShown());
		main.findViewById(R.id.btnSettings).performClick();
		// Fragment transactions commit asynchronously, so the looper must run before visibility is
		// checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.btnHeadUp).isShown());
		assertTrue(main.findViewById(R.id.btnSelectDevice).isShown());
		main.findViewById(R.id.btnRemote).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.btnHeadUp).isShown());
	}

	@Test
	public void checkBoxesAreBackAfterRestart() {
		main.findViewById(R.id.checkFeedBackOn).performClick();
		main.findViewById(R.id.checkAutoConnectOn).performClick();
		// Clearing the in-memory flags first shows that onCreate restores true from what the
		// checkbox clicks stored.
		app.setFeedBack(false);
		app.setAutoConnect(false);
		app.onCreate();
		assertTrue(app.isFeedBack());
		assertTrue(app.isAutoConnect());
	}

	@Test
	public void pressWithoutLinkShowsNoDevice() throws Exception {
		press(R.id.btnHeadUp, MotionEvent.ACTION_DOWN);
		// One press per link kind: each shows the noDevice toast, and neither reaches the base.
		app.setBle(true);
		press(R.id.btnHeadUp, MotionEvent.ACTION_DOWN);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.noDevice), ShadowToast.getTextOfLatestToast());
		assertTrue(base.frames().isEmpty());
	}

	@Test
	public void showsVersion() {
		assertEquals("V1.0", text(R.id.versionInfo));
	}
}
