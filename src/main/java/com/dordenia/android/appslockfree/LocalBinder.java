/*
 * Carries the StartService instance, so a client in the same process can call the service
 * directly.
 */
package com.dordenia.android.appslockfree;

import android.os.Binder;

/**
 * Hands the bound StartService to the lock screen.
 */
public class LocalBinder extends Binder {

	final StartService service;

	LocalBinder(StartService service) {
		this.service = service;
	}
}
