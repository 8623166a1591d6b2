/*
 * Keeps three settings flags in memory for the whole process. onCreate reads them from the
 * tempur_config preferences, with false as the default, and the setters change only the in-memory
 * copy. A value therefore survives a restart only if it is also written to those preferences.
 */
package com.tallerel.tempur.util;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Holds the settings flags, loaded at start from the "tempur_config" preferences that
 * SettingsFragment writes.
 */
public class App extends Application {
	private boolean feedBack, autoConnect, ble;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("tempur_config", MODE_PRIVATE);
		feedBack = prefs.getBoolean("isFeedBack", false);
		autoConnect = prefs.getBoolean("isAutoConnect", false);
		ble = prefs.getBoolean("isBle", false);
	}

	public boolean isFeedBack() {
		return feedBack;
	}

	public void setFeedBack(boolean feedBack) {
		this.feedBack = feedBack;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public boolean isBle() {
		return ble;
	}

	public void setBle(boolean ble) {
		this.ble = ble;
	}
}
