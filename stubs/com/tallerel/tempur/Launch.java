// The start: does the launcher's part on Robolectric, the app's host here. It makes the stand-in
// base present, starts MainActivity and prints the words on the screen's buttons.
package com.tallerel.tempur;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tallerel.tempur.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		new BedBase("Bed base");
		print(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView());
	}

	private void print(View view) {
		if (view instanceof Button && view.isShown()) {
			System.out.println(((Button) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
