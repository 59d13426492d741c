/*
 * The tests feed made-up MotionEvents straight to a 300 by 300 ImageViewTouch showing a 16 by 16
 * bitmap, under native graphics. They advance the paused main looper so gesture timeouts and zoom
 * animations run before the scale is read. A scale of 1 means the fitted image, and the maximum
 * zoom is 3.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The photo page's zoom: the gestures as a finger makes them, on a laid-out ImageViewTouch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewTouchTest {
    /**
     * Pointer index 1 in the action's pointer-index bits, OR'ed with POINTER_DOWN or POINTER_UP
     * for the second finger.
     */
    static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private ImageViewTouch view;

    @Before
    public void showImage() {
        view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        // The view is laid out before the image is set, so the fit is computed against 300 by 300.
        view.layout(0, 0, 300, 300);
        view.setImageModel(new DisplayableImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)), true);
    }

    private void touch(long downTime, long time, int action, float... xy) {
        view.onTouchEvent(event(downTime, time, action, xy));
    }

    /** A touch event of one or two fingers at the given x, y pairs. */
    static MotionEvent event(long downTime, long time, int action, float... xy) {
        // Coordinates come in x, y pairs, so an odd trailing value is ignored.
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            // Ids equal the indices, so the second finger keeps id 1 from its down through its up.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coordinates are meta state, button state, x and y precision, device
        // id, edge flags, source and flags.
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap at the view's centre, with the main looper running while the finger is down and after. */
    private void tap() {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 150, 150);
        // 50 ms with the finger down and 100 ms after the lift let the detector's posted messages
        // run, so two calls in a row read as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private float doubleTapThenWait() {
        tap();
        tap();
        // The 600 ms wait lets the double tap's animated zoom finish before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return view.getScale();
    }

    /** Pinches from one span to another, lifts the fingers and returns the scale that was under them. */
    private float pinch(float from, float to) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 0, 150);
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | SECOND, 0, 150, from, 150);
        // The span first grows to from + 50, and the final span is that times to / from. The scale
        // read before lifting is therefore to / from; pinch(400, 1600) goes from 450 to 1800, a
        // factor of 4.
        touch(t, t + 20, MotionEvent.ACTION_MOVE, 0, 150, from + 50, 150);
        touch(t, t + 30, MotionEvent.ACTION_MOVE, 0, 150, (from + 50) * to / from, 150);
        float pinched = view.getScale();
        touch(t, t + 40, MotionEvent.ACTION_POINTER_UP | SECOND, 0, 150, (from + 50) * to / from, 150);
        touch(t, t + 50, MotionEvent.ACTION_UP, 0, 150);
        return pinched;
    }

    private float pinchThenLift(float from, float to) {
        float pinched = pinch(from, to);
        // The 600 ms wait lets the lift's snap back into range finish, so getScale afterwards
        // gives the settled value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return pinched;
    }

    @Test
    public void doubleTapsCycleTheZoomThroughItsStepsAndBackToFit() {
        assertEquals(3f, view.getMaxZoom(), 0f);
        // Each double tap steps the zoom from 1 to 2 to 3, then back to the fitted 1.
        assertEquals(2f, doubleTapThenWait(), 0f);
        assertEquals(3f, doubleTapThenWait(), 0f);
        assertEquals(1f, doubleTapThenWait(), 0f);
        assertEquals(2f, doubleTapThenWait(), 0f);
        assertEquals(3f, doubleTapThenWait(), 0f);
        // A double tap while the lift's zoom back to the maximum runs replaces that zoom.
        pinch(400, 440);
        assertEquals(1f, doubleTapThenWait(), 0f);
    }

    @Test
    public void aPinchScalesAndTheLiftSnapsBackIntoRange() {
        // From 1 the pinch reaches 4, above the maximum, and the lift snaps back to 3. Halving
        // gives 1.5, which is in range and stays. Halving again gives 0.75, below the fit, and it
        // snaps to 1.
        assertEquals(4f, pinchThenLift(400, 1600), 1e-3f);
        assertEquals(3f, view.getScale(), 1e-3f);
        assertEquals(1.5f, pinchThenLift(400, 200), 1e-3f);
        assertEquals(1.5f, view.getScale(), 1e-3f);
        assertEquals(0.75f, pinchThenLift(400, 200), 1e-3f);
        assertEquals(1f, view.getScale(), 1e-3f);
    }
}
