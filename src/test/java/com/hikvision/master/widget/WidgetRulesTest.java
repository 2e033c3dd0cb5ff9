/*
 * Tests two custom widgets built directly on a plain Application, without an activity. WheelView
 * must clamp its current item to the adapter's range, and SlideUnlockView must report unlock only
 * when dragged to its right end. The drag helper sends a down, move and up event at fixed times,
 * so the view sees one whole gesture.
 */
package com.hikvision.master.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hikvision.master.widget.wheelview.NumericWheelAdapter;
import com.hikvision.master.widget.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    @Test
    public void wheelClampsOutOfRangeItems() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        // 2020 to 2026 inclusive gives 7 items, indexes 0 to 6, so 9 clamps to 6 and -1 clamps to
        // 0.
        wheel.setAdapter(new NumericWheelAdapter(2020, 2026));
        wheel.setCurrentItem(9);
        assertEquals(6, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(0, wheel.getCurrentItem());
        // Index 4 counted from a start of 1 is the value 5, formatted with two digits.
        assertEquals("05", new NumericWheelAdapter(1, 12, "%02d").getItem(4));
    }

    @Test
    public void slideUnlocksOnlyAtTheEnd() {
        SlideUnlockView view = new SlideUnlockView(RuntimeEnvironment.getApplication(), null);
        // The view is 400 pixels wide, so a drag to 300 stops short and a drag to 400 reaches the
        // end.
        view.layout(0, 0, 400, 50);
        // Slot 0 records that the listener ran; slot 1 holds the last unlocked flag.
        final boolean[] result = new boolean[2];
        view.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean curUnLock) {
                result[0] = true;
                result[1] = curUnLock;
            }
        });
        drag(view, 300);
        assertTrue(result[0]);
        assertFalse(result[1]);
        drag(view, 400);
        assertTrue(result[1]);
    }

    private static void drag(View view, float toX) {
        long t = SystemClock.uptimeMillis();
        // Starts at x 10, near the left end, and y 25, half of the 50-pixel height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 25, 0));
    }
}
