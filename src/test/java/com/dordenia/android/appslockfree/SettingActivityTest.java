/*
 * Robolectric tests that drive SettingActivity through its preferences, the way a user would.
 * setUp fills the shadow package manager with a package installer and three launcher apps, makes
 * AsyncTask work run inline, and signs in through Host. The click helper performs a preference
 * click, drains the main looper and returns the class of any activity that was started. The tests
 * then check the results in three places: the SPPWD shared preferences, the JSON config from
 * Host.readConfig, and the screens that read them (the locked-apps grid, FirstActivity and the
 * TestView lock screen).
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenia.android.appslockfree.ui.CustomDialogActivity;
import com.dordenia.android.appslockfree.ui.LockPatternView;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Every entry is registered as a launchable app. The picker test selects indexes 0 and 2 and
	 * expects them saved in list order, joined by a comma.
	 */
	private static final String[] APPS = { "com.example.mail", "com.example.maps", "com.example.photos" };

	private Application app;
	private SettingActivity settings;

	@Before
	public void setUp() {
		// Host.clear runs both here and in @After. JUnit runs @After even when a test fails, so
		// whatever Host.clear resets is reset either way.
		Host.clear();
		app = RuntimeEnvironment.getApplication();
		// With a direct executor, AsyncTask background work runs at once on the calling thread.
		// Its results are only posted, so a main-looper idle is still needed to deliver them.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// The host's installed apps, and the package installer that the picker lists first
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The installer gets no launcher filter, yet the picker test expects it as item 0, ahead
		// of the launcher apps.
		packages.addActivityIfNotPresent(new ComponentName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity"));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		for (String name : APPS) {
			// Each app gets a component named after its package plus ".Main", which matches
			// MAIN/LAUNCHER queries through the filter.
			ComponentName main = new ComponentName(name, name + ".Main");
			packages.addActivityIfNotPresent(main);
			packages.addIntentFilterForActivity(main, launcher);
		}

		settings = Host.signIn();
		// Drains anything the sign-in posted, so each test starts from a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		Host.clear();
		ShadowPausedAsyncTask.reset();
	}

	private String click(String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each click sees only the
		// activities started since the previous one. The helper returns null when nothing was
		// started.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Depth-first search that checks the root view itself first, then each child in order. It
	 * returns the first view of the given type, or null.
	 */
	private static View find(View view, Class type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pickedAppsLandInPreferencesConfigAndGrid() throws Exception {
		// The service was started during setUp's sign-in, not by this test.
		assertEquals(StartService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		click("SoftwareProtection");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals("com.android.packageinstaller", list.getAdapter().getItem(0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(APPS[0]) || list.getAdapter().getItem(i).equals(APPS[2])) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// With indexes 0 and 2 picked, the saved value is "com.example.mail,com.example.photos".
		String locked = APPS[0] + "," + APPS[2];
		assertEquals(locked, app.getSharedPreferences("SPPWD", Context.MODE_PRIVATE)
				.getString("SoftwareProtection", ""));
		assertEquals(locked, Host.readConfig().getString("SoftwareProtection"));
		assertEquals(2, settings.lockedGrid.getAdapter().getCount());
		assertEquals(APPS[2], ((AppLockItem) settings.lockedGrid.getAdapter().getItem(1)).packageName);

		// An uninstalled app keeps its cell, with its package name and locked state
		shadowOf(app.getPackageManager()).removePackage(APPS[2]);
		// A fresh sign-in rebuilds the grid after the removal. In cell 1, child 1 falls back to
		// the package name and child 2 holds the locked label.
		ViewGroup gone = (ViewGroup) Host.signIn().lockedGrid.getChildAt(1);
		assertEquals(APPS[2], ((TextView) gone.getChildAt(1)).getText().toString());
		assertEquals(app.getString(R.string.settings_locked), ((TextView) gone.getChildAt(2)).getText().toString());
	}

	@Test
	public void pickerOpensWithoutThePackageInstaller() throws Exception {
		shadowOf(app.getPackageManager()).removePackage("com.android.packageinstaller");
		// The load runs on its own thread here, so a load that never ends fails the wait
		ExecutorService loader = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(loader);
		click("SoftwareProtection");
		// shutdown lets the queued load finish but accepts no new work. awaitTermination returns
		// false if the load is still running after 10 seconds.
		loader.shutdown();
		assertTrue(loader.awaitTermination(10, TimeUnit.SECONDS));
		// Delivers the part of the load that was posted back to the main thread, which shows the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void passwordPatternAndCheckBoxesChangeWhatTheOtherScreensRead() throws Exception {
		EditTextPreference password = (EditTextPreference) settings.findPreference("password");
		click("password");
		password.getEditText().setText("4321");
		((AlertDialog) password.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Toggles the checkbox. The assertion below expects true, so it starts unchecked.
		click("check_ServiceStart");

		click("pattern");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LockPatternView pattern = (LockPatternView) dialog.findViewById(R.id.pattern1);
		// Cells 0, 3, 6 and 7 come back as the string "0367": one digit per cell, in drawing
		// order.
		Host.draw(pattern, 0, 3, 6, 7);
		JSONObject config = Host.readConfig();
		// The config keeps only the hash of the password, never the typed digits.
		assertEquals(HashHelper.hash("4321"), config.getString("PWD"));
		assertEquals("0367", config.getString("LOCKPATTERN"));
		assertTrue(config.getBoolean("check_ServiceStart"));

		// Logging in with the new password must open SettingActivity. This shows that
		// FirstActivity reads the value the dialog just wrote.
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		((EditText) first.findViewById(R.id.keyboard_edit_login)).setText("4321");
		first.findViewById(R.id.keyboard_btn_login).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		Host.startService();
		TestView lock = Robolectric.buildActivity(TestView.class).setup().get();
		// The pattern button is enabled here because a pattern is now stored. TestViewTest shows
		// it disabled when none is stored.
		assertTrue(lock.findViewById(R.id.pattern_button).isEnabled());
	}

	@Test
	public void aboutGuideAndTryEntriesOpenTheirScreens() {
		assertEquals(CustomDialogActivity.class.getName(), click("about"));
		assertEquals(UserguideActivity.class.getName(), click("guide"));
		assertEquals(EmptyActivity.class.getName(), click("try"));
	}
}
