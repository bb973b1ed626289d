/*
 * Reschedules itself on the service's handler, so a single post keeps it looping. It shares the
 * active flag and the static passPackageName with StartService and the receivers.
 */
package com.dordenia.android.appslockfree;

/**
 * Every 400 ms: opens the lock screen over a protected app that comes to the front, and arms
 * protection again once the user has left the app that was unlocked.
 */
public class ProtectionChecker implements Runnable {

	private final StartService service;

	public ProtectionChecker(StartService service) {
		this.service = service;
	}

	@Override
	public void run() {
		String top = service.getTopPackage();
		if (service.active) {
			if (StartService.isProtected(service, top)) {
				StartService.passPackageName = top;
				// Clearing active before opening the lock screen stops the next pass from opening
				// it again while the same app stays on top.
				service.active = false;
				StartService.openLockScreen(service);
			}
		} else if (!top.equals(StartService.passPackageName)
				&& !top.equals(service.getPackageName())) {
			service.active = true;
		}
		service.handler.postDelayed(this, 400);
	}
}
