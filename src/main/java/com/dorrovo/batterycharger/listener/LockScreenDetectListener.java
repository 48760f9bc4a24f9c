package com.dorrovo.batterycharger.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrovo.batterycharger.model.DeviceManager;

/**
 * Stops the periodic status requests while the screen is off and starts them again when it comes
 * back on.
 */
public class LockScreenDetectListener extends BroadcastReceiver {

	private final String TAG = LockScreenDetectListener.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive " + intent.getAction());
		// Uses the application context, because the receiver's context is only valid during
		// onReceive.
		DeviceManager deviceManager = DeviceManager.getInstance(context.getApplicationContext());
		// Only screen off and screen on trigger an action; any other action is just logged.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			deviceManager.stopPeriodicUpdate();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			deviceManager.startPeriodicUpdate();
		}
	}
}
