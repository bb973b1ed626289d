/*
 * Robolectric tests of the launcher activity: the clock, ad slot and keypad on start, login with
 * the first-run code 778, with a stored password or with an unreadable config, and ConfigStore's
 * fallback between its two files. Host.clear runs before and after each test so that no config
 * survives between them, which is why a fresh launch accepts 778. Several checks read private
 * fields by reflection, so renaming dateText, timeText, soundPlayer or soundPool breaks them.
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dordenia.android.appslockfree.storage.ConfigStore;
import com.dordenia.android.timepage.TimeContainer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	private Application app;

	@Before
	public void setUp() {
		Host.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Host.clear();
	}

	// Starts the activity that the launcher starts for this package
	private FirstActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through create, start and resume and makes its views visible.
		return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
	}

	private static void type(FirstActivity activity, int... keys) {
		for (int key : keys) {
			activity.findViewById(key).performClick();
		}
	}

	private static String login(FirstActivity activity, String digits) {
		EditText field = (EditText) activity.findViewById(R.id.keyboard_edit_login);
		field.setText(digits);
		field.setSelection(digits.length());
		activity.findViewById(R.id.keyboard_btn_login).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// null means no activity was started, i.e. the login was refused.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be an old one, so it must still be showing to count.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void zoneChangeShowsTheDateOfTheNewZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// 25 hours apart, so the dates differ
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
			launch();
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			// Runs the receiver's work and any redraw it posts on the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			Field dateText = TimeContainer.class.getDeclaredField("dateText");
			dateText.setAccessible(true);
			// dateText is static, so this is the date the running activity shows after the zone
			// change.
			Object shown = dateText.get(null);
			// The test relies on a new TimeContainer recomputing dateText for the current default
			// zone; equality means the broadcast had already brought the shown date up to date.
			new TimeContainer(app, null);
			assertEquals(dateText.get(null), shown);
		} finally {
			// The default zone is JVM-wide and would otherwise leak into later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void launcherStartShowsClockAdAndKeypadAndFirstRunCodeOpensSettings() throws Exception {
		FirstActivity activity = launch();
		TimeContainer clock = (TimeContainer) activity.findViewById(R.id.TimeContain_widget);
		// A width above 0 shows it was laid out, not merely attached.
		assertTrue(clock.isShown() && clock.getWidth() > 0);
		Field timeText = TimeContainer.class.getDeclaredField("timeText");
		timeText.setAccessible(true);
		Calendar now = Calendar.getInstance();
		// The hour has no leading zero and is followed by a colon, e.g. "9:" at nine.
		assertTrue(((String) timeText.get(null)).startsWith(now.get(Calendar.HOUR_OF_DAY) + ":"));
		// Exactly one view sits in the ad slot.
		assertEquals(1, ((FrameLayout) activity.findViewById(R.id.ad)).getChildCount());
		assertTrue(activity.findViewById(R.id.keyboard_layoutbg).isShown());

		type(activity, R.id.button_key7, R.id.button_key7, R.id.button_key8);
		EditText field = (EditText) activity.findViewById(R.id.keyboard_edit_login);
		assertEquals("778", field.getText().toString());
		activity.findViewById(R.id.keyboard_btn_login).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// A successful first-run login finishes the activity after starting the settings.
		assertTrue(activity.isFinishing());
		// Login has written the config to both files.
		assertTrue(Host.SPW.isFile() && Host.SPW_LIB.isFile());
		// The first-run config holds an empty PWD.
		assertEquals("", Host.readConfig().getString("PWD"));
		SoundPool pool = (SoundPool) getSoundPool(activity);
		// A successful login plays R.raw.show_results through the activity's SoundPool.
		assertTrue(((ShadowSoundPool) shadowOf(pool)).wasResourcePlayed(R.raw.show_results));
	}

	/**
	 * soundPlayer's class is looked up at run time, so its type doesn't have to be visible to this
	 * test.
	 */
	private static Object getSoundPool(FirstActivity activity) throws Exception {
		Field player = FirstActivity.class.getDeclaredField("soundPlayer");
		player.setAccessible(true);
		Object soundPlayer = player.get(activity);
		Field pool = soundPlayer.getClass().getDeclaredField("soundPool");
		pool.setAccessible(true);
		return pool.get(soundPlayer);
	}

	@Test
	public void keypadInsertsAtCursorAndClearAndCancelEdit() {
		FirstActivity activity = launch();
		EditText field = (EditText) activity.findViewById(R.id.keyboard_edit_login);
		type(activity, R.id.button_key1, R.id.button_key2);
		// The cursor sits between 1 and 2, so the 9 goes in there and the field reads 192.
		field.setSelection(1);
		type(activity, R.id.button_key9);
		assertEquals("192", field.getText().toString());
		// Clear removes the character before the cursor, here the 9 just typed, so 192 becomes 12.
		type(activity, R.id.button_keyclear);
		assertEquals("12", field.getText().toString());
		field.setSelection(0);
		// With the cursor at the start there is nothing before it, so clear changes nothing.
		type(activity, R.id.button_keyclear);
		assertEquals("12", field.getText().toString());
		// Cancel empties the field wherever the cursor is.
		type(activity, R.id.button_keycancel);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void wrongCodeShowsErrorDialog() {
		FirstActivity activity = launch();
		assertNull(login(activity, "779"));
		assertEquals(activity.getString(R.string.str_pwd_WPWD), dialogMessage());
		assertEquals(activity.getString(R.string.error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storedPasswordReplacesFirstRunCode() throws Exception {
		// Stored as HashHelper.hash of the code followed by ",1", over the defaults; once it is
		// there, 778 is refused.
		Host.writeConfig("PWD", HashHelper.hash("4321") + ",1");
		FirstActivity activity = launch();
		assertNull(login(activity, "778"));
		assertEquals(SettingActivity.class.getName(), login(activity, "4321"));
	}

	@Test
	public void unreadableConfigShowsClearData() throws Exception {
		// With a config that isn't JSON, login shows R.string.Clear_Data instead of accepting 778.
		Host.write(Host.SPW, "not json");
		FirstActivity activity = launch();
		assertNull(login(activity, "778"));
		assertEquals(activity.getString(R.string.Clear_Data), dialogMessage());
	}

	@Test
	public void storeFallsBackToCopyAndMergeAddsOnlyMissingDefaults() throws Exception {
		// Only the copy exists, and its PWD differs from the default.
		Host.write(Host.SPW_LIB, "{\"PWD\":\"abc\"}");
		ConfigStore store = new ConfigStore();
		store.init(Host.SPW.getPath(), Host.SPW_LIB.getPath());
		store.setEnabled(true);
		// Not empty, because the copy is read when files/spw is missing.
		assertFalse(store.isEmpty());
		// Stored keys win over defaults: PWD stays abc and the missing LOCKPATTERN is added as "".
		// With 2 as the second argument, SoftwareProtection is not added.
		JSONObject merged = store.merge(store.load(), 2, ConfigUtils.defaultKeys);
		assertEquals("abc", merged.getString("PWD"));
		assertEquals("", merged.getString("LOCKPATTERN"));
		assertFalse(merged.has("SoftwareProtection"));

		ConfigStore unwritable = new ConfigStore();
		// No file can be created under /proc, so save has to fall back to the second path,
		// files/spw.
		unwritable.init("/proc/no/spw", Host.SPW.getPath());
		unwritable.save(merged);
		assertTrue(Host.SPW.isFile());
	}
}
