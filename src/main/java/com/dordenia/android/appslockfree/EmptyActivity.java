/*
 * A full-screen, title-less activity that at once launches TestView through a PendingIntent, with
 * the static passPackage and both boolean extras false. It then finishes itself as soon as its
 * window gains focus.
 */
package com.dordenia.android.appslockfree;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class EmptyActivity extends Activity {

	private static String passPackage = "";

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		Intent it = new Intent(this, TestView.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("FlagePassPackage", passPackage);
		it.putExtra("isNotBootCompleted_ScreenOff", false);
		it.putExtra("isTestViewOpenAD", false);
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so the extras set here
		// replace older ones. A CanceledException is only logged.
		PendingIntent pi = PendingIntent.getActivity(this, 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(getClass().toString(), e.getMessage(), e);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus gain, so the activity closes as soon as it is shown. Losing
		// focus does nothing.
		if (hasFocus) {
			finish();
		}
	}
}
