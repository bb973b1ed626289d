/*
 * Tests the TestView lock screen in its two launch modes. openFromService opens it with the extras
 * the service sends, including isTestViewOpenAD. openFromEmptyActivity reuses the intent that
 * EmptyActivity starts, as the settings' try entry does. Stored values come from Host.writeConfig
 * before each screen opens. The tests then check password and pattern unlocking, the ad banner,
 * the shake-to-wake sensor with its ScreenStateMonitor, the sliding keypad panels, and the back
 * key, which depends on how the screen was opened.
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordenia.android.appslockfree.sensor.ScreenStateMonitor;
import com.dordenia.android.appslockfree.ui.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestViewTest {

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

	// Opens the lock screen as the service opens it over a locked app
	private TestView openFromService() {
		Host.startService();
		Intent intent = new Intent(app, TestView.class);
		intent.putExtra("FlagePassPackage", "com.example.mail");
		intent.putExtra("isNotBootCompleted_ScreenOff", true);
		// With this extra set the ad is visible. Through EmptyActivity it is GONE, as
		// storedPatternUnlocksAndClearClosesThePanel checks.
		intent.putExtra("isTestViewOpenAD", true);
		TestView view = Robolectric.buildActivity(TestView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	// Opens the lock screen as the settings' try entry does, through EmptyActivity
	private TestView openFromEmptyActivity() {
		Host.startService();
		Robolectric.buildActivity(EmptyActivity.class).setup();
		// Taking EmptyActivity's own intent passes whatever extras it set on to the TestView built
		// next.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TestView.class.getName(), next.getComponent().getClassName());
		TestView view = Robolectric.buildActivity(TestView.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void storedPasswordUnlocksAndWrongOneShowsToast() throws Exception {
		Host.writeConfig("PWD", HashHelper.hash("2468"));
		TestView view = openFromService();
		assertEquals(View.VISIBLE, view.findViewById(R.id.ad).getVisibility());
		assertEquals(view.getString(R.string.off),
				((TextView) view.findViewById(R.id.txt_shakeScreen_oNoFF)).getText().toString());
		assertFalse(view.findViewById(R.id.pattern_button).isEnabled());

		// Opens the keypad. Keys 2 and 4 give "24", which does not match the stored hash, so a
		// toast shows and the screen stays open.
		view.findViewById(R.id.kb_linearlayout1).performClick();
		view.findViewById(R.id.button_key2).performClick();
		view.findViewById(R.id.button_key4).performClick();
		view.findViewById(R.id.keyboard_btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(view.getString(R.string.str_pwd_WPWD), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());

		// A wrong attempt leaves the field as it was. Adding 6 and 8 makes "2468", which matches
		// and unlocks.
		view.findViewById(R.id.button_key6).performClick();
		view.findViewById(R.id.button_key8).performClick();
		view.findViewById(R.id.keyboard_btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
	}

	@Test
	public void storedPatternUnlocksAndClearClosesThePanel() throws Exception {
		// The password hash is there only because a password is stored alongside the pattern. The
		// pattern to match is "0124".
		Host.writeConfig("PWD", HashHelper.hash("1"), "LOCKPATTERN", "0124");
		TestView view = openFromEmptyActivity();
		View panel = view.findViewById(R.id.PatternDlg);
		assertEquals(View.GONE, view.findViewById(R.id.ad).getVisibility());
		assertTrue(view.findViewById(R.id.pattern_button).isEnabled());

		view.findViewById(R.id.pattern_button).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The pattern panel's button closes it without unlocking.
		view.findViewById(R.id.singleButton).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		view.findViewById(R.id.pattern_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LockPatternView pattern = (LockPatternView) view.findViewById(R.id.pattern1);
		// Cells 0, 1 and 2 give "012", one cell short of "0124", so the screen stays open. Adding
		// cell 4 below unlocks it.
		Host.draw(pattern, 0, 1, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isFinishing());
		Host.draw(pattern, 0, 1, 2, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
	}

	@Test
	public void shakeOptionWakesTheScreenWhileShownAndNeverUnlocks() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager has no accelerometer until one is added. Without it the shake
		// listener would have nothing to register on.
		shadowOf(sensors).addSensor(accelerometer);
		Host.writeConfig("PWD", HashHelper.hash("1"), "check_SensorOpenScreen", true);
		Host.startService();
		ActivityController<TestView> controller = Robolectric.buildActivity(TestView.class).setup();
		TestView view = controller.get();
		assertEquals(view.getString(R.string.on),
				((TextView) view.findViewById(R.id.txt_shakeScreen_oNoFF)).getText().toString());
		assertTrue(ScreenStateMonitor.isRunning());

		// A resting reading, with gravity only on z, leaves the latest wake lock unheld. The next
		// reading, with 25 on x and 5 on y, counts as a shake and holds it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 25, 5, 9.8f }).build());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A shake only wakes the screen; the lock screen stays open.
		assertFalse(view.isFinishing());
		// Pausing and stopping the screen stops the monitor that setup started.
		controller.pause().stop();
		assertFalse(ScreenStateMonitor.isRunning());
	}

	@Test
	public void keypadPanelsSlideTheKeypadInAndOut() {
		TestView view = openFromService();
		View keypad = view.findViewById(R.id.keyboard_layoutbg);
		view.findViewById(R.id.kb_linearlayout1).performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.kb_linearlayout2).getVisibility());
		// The first panel hides itself with INVISIBLE, so it keeps its space. The keypad hides
		// with GONE.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.kb_linearlayout1).getVisibility());
		view.findViewById(R.id.kb_linearlayout2).performClick();
		assertEquals(View.GONE, keypad.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.kb_linearlayout1).getVisibility());

		EditText field = (EditText) view.findViewById(R.id.keyboard_edit_login);
		// A touch on the password field, down then up at (1, 1), brings the hidden keypad back
		// once the looper is drained.
		Host.tap(field, 1, 1, MotionEvent.ACTION_DOWN);
		Host.tap(field, 1, 1, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, keypad.getVisibility());
	}

	@Test
	public void backKeyGoesHomeOnlyWhenOpenedByServiceOrWithoutPassword() throws Exception {
		TestView fromService = openFromService();
		// Opened by the service with no stored password, the back key starts the home screen and
		// finishes the lock screen.
		fromService.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(fromService.isFinishing());

		Host.writeConfig("PWD", HashHelper.hash("1"));
		TestView tried = openFromEmptyActivity();
		tried.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Relies on the home intent having been taken at the earlier check, and on EmptyActivity's
		// intent having been taken inside openFromEmptyActivity.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(tried.isFinishing());
	}
}
