/*
 * Any broadcast it gets sets the service active, whatever the intent's action, so
 * ProtectionChecker's next 400 ms pass checks the top app again.
 */
package com.dordenia.android.appslockfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot, screen off and APP_LOCK arm protection again.
 */
public class LockEventReceiver extends BroadcastReceiver {

	private final StartService service;

	public LockEventReceiver(StartService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.setActive(true);
	}
}
