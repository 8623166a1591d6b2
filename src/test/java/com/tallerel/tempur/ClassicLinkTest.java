/*
 * Robolectric tests of the classic RFCOMM link to BedBase: connecting by pick, key frames over the
 * socket, reconnecting to the saved address after the base drops, vibration feedback, and timer
 * status read from the stream.
 */
package com.tallerel.tempur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ClassicLinkTest extends AppTestBase {
	@Test
	public void pickConnectsAndShowsName() throws Exception {
		connect(false);
		assertEquals("Bed base", text(R.id.ConnectedDevice));
	}

	@Test
	public void heldKeysSendFramesUntilRelease() throws Exception {
		connect(false);
		hold(R.id.btnHeadUp);
		hold(R.id.btnFlat);
		// Both keys repeat while held, so each gives three frames and then a 0 on release.
		assertEquals(Arrays.asList(1, 1, 1, 0, 0x08000000, 0x08000000, 0x08000000, 0), base.frames());
	}

	@Test
	public void pressConnectsToSavedBase() throws Exception {
		connect(false);
		// drop ends the reader loop, so btConnect goes false on the UI thread.
		base.drop();
		awaitLink(false);
		app.setAutoConnect(true);
		press(R.id.btnHeadUp, MotionEvent.ACTION_DOWN);
		awaitLink(true);
	}

	@Test
	public void feedbackVibrates() throws Exception {
		connect(false);
		press(R.id.btnTv, MotionEvent.ACTION_DOWN);
		assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		app.setFeedBack(true);
		press(R.id.btnTv, MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void timerStatusAndDrop() throws Exception {
		connect(false);
		base.sendTimerStatus((byte) 0x02);
		base.drop();
		awaitLink(false);
		// The icon keeps the last status after the link is gone.
		assertEquals(R.drawable.ic_timer_20min, timerIcon());
		press(R.id.btnHeadUp, MotionEvent.ACTION_DOWN);
		assertEquals(main.getString(R.string.noDevice), ShadowToast.getTextOfLatestToast());
	}
}
