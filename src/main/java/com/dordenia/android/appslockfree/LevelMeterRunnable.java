/*
 * When run, copies TestView.micLevel into its sound indicator; setLevel ignores the value unless
 * the indicator is animating.
 */
package com.dordenia.android.appslockfree;

/**
 * Gives the lock screen's last microphone level to its level meter.
 */
final class LevelMeterRunnable implements Runnable {
	private TestView view;

	LevelMeterRunnable(TestView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.soundIndicator.setLevel(view.micLevel);
	}
}
