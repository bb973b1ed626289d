/*
 * Tests StartService, which watches the foreground app and opens the TestView lock screen over
 * protected packages. bringToFront fakes a single running task whose top activity belongs to the
 * given package, then advances the main looper 400 ms so the service can look. It returns the
 * package extra of the lock screen the service started, or null if none was started. The tests
 * cover four cases: the app stays unlocked after unlocking and locks again after the user leaves
 * and returns; onPause of the lock screen rearms the service's active flag; a screen-off broadcast
 * rearms it too; and a boot broadcast starts the service only when check_ServiceStart is on.
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {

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

	// Puts the package in front, lets the service look, and returns the package it locked
	private String bringToFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
		// idleFor runs every main-looper task due within 400 ms of fake time, including delayed
		// ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// Anything the service starts must be the lock screen. A different activity fails the test
		// here instead of returning a package.
		assertEquals(TestView.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("FlagePassPackage");
	}

	@Test
	public void locksProtectedAppsUntilUnlockedAndAgainAfterLeaving() throws Exception {
		// writeConfig takes alternating keys and values. Only mail and photos are protected, and
		// the password is stored as the hash of "55".
		Host.writeConfig("SoftwareProtection", "com.example.mail,com.example.photos",
				"PWD", HashHelper.hash("55"));
		Host.startService();
		// The clock app is not protected, so no lock screen opens.
		assertNull(bringToFront("com.example.clock"));
		assertEquals("com.example.photos", bringToFront("com.example.photos"));

		// The lock screen that the service opened is unlocked with the password
		Intent opened = new Intent(app, TestView.class);
		opened.putExtra("FlagePassPackage", "com.example.photos");
		opened.putExtra("isNotBootCompleted_ScreenOff", true);
		ActivityController<TestView> lock = Robolectric.buildActivity(TestView.class, opened).setup();
		((EditText) lock.get().findViewById(R.id.keyboard_edit_login)).setText("55");
		lock.get().findViewById(R.id.keyboard_btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.get().isFinishing());
		lock.pause().stop().destroy();
		Thread voiceThread = lock.get().voiceHandler.getLooper().getThread();
		// join gives up after 2 seconds even if the thread is still running. The isAlive check is
		// what catches a voice thread that survives destroy.
		voiceThread.join(2000);
		assertFalse(voiceThread.isAlive());

		// Right after unlocking, photos stays open without a lock. Switching to the clock and back
		// makes it lock again.
		assertNull(bringToFront("com.example.photos"));
		assertNull(bringToFront("com.example.clock"));
		assertEquals("com.example.photos", bringToFront("com.example.photos"));
	}

	@Test
	public void lockScreenLeftWithoutUnlockRearmsAndScreenOffRearms() {
		// The service is started before the protected list is written straight to SPPWD. The lock
		// below therefore shows that the list is read when the check runs.
		StartService service = Host.startService();
		app.getSharedPreferences("SPPWD", Context.MODE_PRIVATE).edit()
				.putString("SoftwareProtection", "com.example.mail").commit();
		assertEquals("com.example.mail", bringToFront("com.example.mail"));
		// Opening the lock screen leaves the service inactive, so the next two steps can each show
		// how it is rearmed.
		assertFalse(service.active);

		// Left without unlocking: the lock screen's onPause arms the service again
		ActivityController<TestView> lock = Robolectric.buildActivity(TestView.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		lock.pause();
		assertTrue(service.active);

		// Cleared again so that the screen-off broadcast alone has to rearm it.
		service.setActive(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.active);
	}

	@Test
	public void bootStartsServiceOnlyWhenServiceStartIsOn() throws Exception {
		Host.writeConfig("check_ServiceStart", false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService also removes what it returns. The null here means the first boot
		// broadcast started nothing.
		assertNull(shadowOf(app).getNextStartedService());

		Host.writeConfig("check_ServiceStart", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StartService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
