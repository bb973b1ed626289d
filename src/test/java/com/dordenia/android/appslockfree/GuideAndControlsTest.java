/*
 * Robolectric tests of the user guide's paging, of CustomSeekBar's touch handling and of
 * CircleViewGroup's layout. Touches go through dispatchTouchEvent with event times 500 ms apart,
 * so drags are slow and Workspace sees no fling; only the dragged distance decides the page.
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordenia.android.appslockfree.ui.CustomSeekBar;
import com.dordenia.android.appslockfree.ui.LockView;
import com.dordenia.android.appslockfree.ui.SeekBarListener;
import com.dordenia.android.appslockfree.widget.Workspace;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideAndControlsTest {

	/**
	 * Static and only ever increased, so event times keep rising across all tests in one run.
	 */
	private static long time = 1000;

	private static void touch(View view, int action, float x) {
		time += 500;
		// y is fixed at 10; only x matters to these views.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10, 0));
	}

	// A slow drag from one x to the other, and the settling scroll after it
	private static void swipe(View view, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
		// Two seconds outlasts any snap at 2 ms per pixel, so the single computeScroll call then
		// applies the final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.computeScroll();
	}

	/**
	 * Returns the index of the only enabled dot, or -1 if none is enabled; the assert fails if a
	 * second one is enabled.
	 */
	private static int enabledDot(ViewGroup dots) {
		int enabled = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).isEnabled()) {
				assertEquals(-1, enabled);
				enabled = i;
			}
		}
		return enabled;
	}

	@Test
	public void guidePagesWithItsDotsAndClosesPastTheLastPage() {
		UserguideActivity guide = Robolectric.buildActivity(UserguideActivity.class).setup().get();
		Workspace workspace = (Workspace) guide.findViewById(R.id.workspace);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.llayout);
		int width = workspace.getWidth();
		assertTrue(width > 0);
		// There is one more page than dots, and swiping onto that extra last page closes the
		// guide.
		assertEquals(dots.getChildCount() + 1, workspace.getChildCount());
		assertEquals(0, enabledDot(dots));

		// A leftward drag of 0.8 width passes the one-third mark, so the guide goes to the next
		// page.
		swipe(workspace, width * 0.9f, width * 0.1f);
		assertEquals(1, enabledDot(dots));
		// Only 0.1 width: the workspace snaps back and the dot stays.
		swipe(workspace, width * 0.5f, width * 0.4f);
		assertEquals(1, enabledDot(dots));
		// A rightward drag returns to page 0.
		swipe(workspace, width * 0.1f, width * 0.9f);
		assertEquals(0, enabledDot(dots));
		for (int page = 1; page < dots.getChildCount(); page++) {
			swipe(workspace, width * 0.9f, width * 0.1f);
			assertEquals(page, enabledDot(dots));
		}
		assertFalse(guide.isFinishing());
		swipe(workspace, width * 0.9f, width * 0.1f);
		// The workspace settles on the extra page, whose index equals the dot count.
		assertEquals(dots.getChildCount() * width, workspace.getScrollX());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void seekBarTouchSetsValueByStepAndTellsListenerOnRelease() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 10 to 110 in steps of 5 gives 20 steps.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.minValue, "10").addAttribute(R.attr.maxValue, "110")
				.addAttribute(R.attr.step, "5").addAttribute(R.attr.labelStep, "2").build();
		CustomSeekBar bar = new CustomSeekBar(activity, attrs);
		activity.setContentView(bar);
		bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 320, 100);
		final int[] told = new int[1];
		bar.setListener(new SeekBarListener() {
			@Override
			public void onValueChanged() {
				told[0]++;
			}
		});

		// The track runs from 16 to 304: x 88 is a quarter along, 5 of 20 steps
		touch(bar, MotionEvent.ACTION_DOWN, 300);
		// Pressed is set on down.
		assertTrue(bar.isPressed());
		touch(bar, MotionEvent.ACTION_MOVE, 88);
		// A move alone doesn't call the listener.
		assertEquals(0, told[0]);
		touch(bar, MotionEvent.ACTION_UP, 88);
		// 10 plus 5 steps of 5 gives 35.
		assertEquals(35, CustomSeekBar.getProgressValue());
		Field displayValue = CustomSeekBar.class.getDeclaredField("displayValue");
		displayValue.setAccessible(true);
		// displayValue is static; this is the label shown for 35 after a touch.
		Object shown = displayValue.get(null);
		assertEquals(1, told[0]);
		assertFalse(bar.isPressed());
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_UP, 0);
		// x 0 lies left of the track's start, so the value is clamped to the minimum.
		assertEquals(10, CustomSeekBar.getProgressValue());
		// Setting the value shows the same label as touching it
		bar.setProgressValue(35);
		assertEquals(shown, displayValue.get(null));
	}

	@Test
	public void circleGroupLaysOutCountCircles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CircleViewGroup group = new CircleViewGroup(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.count, "3").build());
		activity.setContentView(group);
		// Spec 0 is UNSPECIFIED with size 0, so the group picks its own size.
		group.measure(0, 0);
		group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
		// Each LockView is displayHeight / 36 square.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight() / 36;
		assertEquals(3, group.getChildCount());
		assertEquals(height, group.getMeasuredHeight());
		// The group is twice as wide as its three circles, yet their right edges fall at height, 2
		// × height and 3 × height, so they sit side by side from the left with no gaps.
		assertEquals(height * 6, group.getMeasuredWidth());
		for (int i = 0; i < 3; i++) {
			LockView circle = (LockView) group.getChildAt(i);
			assertEquals(height, circle.getHeight());
			assertEquals(height * (i + 1), circle.getRight());
		}
	}
}
