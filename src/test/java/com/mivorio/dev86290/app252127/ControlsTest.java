/*
 * Robolectric tests of the app's custom views inside a set-up Activity. TouchImageView's fit, pan
 * and pinch are read straight from its matrix after measure and touch events. SlidingPanel's
 * visibility and its saved state are checked through a Parcel round trip, and AnimationStarter is
 * run on a shown and a gone view. Two-finger events are built with ImageViewTouchTest.event.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void touchImageViewFitsCentresAndPans() {
        TouchImageView view = new TouchImageView(activity, null);
        // A 540 by 540 bitmap in a 1080 by 1920 view scales by 1080 / 540 = 2 to fill the width.
        // The scaled 1080-pixel height is then centred with (1920 - 1080) / 2 = 420 above it.
        view.setImageBitmap(Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        float[] values = new float[9];
        view.matrix.getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(420f, values[Matrix.MTRANS_Y], 0.001f);

        long now = SystemClock.uptimeMillis();
        // Dragging from (100, 100) to (150, 130) moves the image by (50, 30), giving translations
        // 0 + 50 and 420 + 30.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 130, 0));
        view.matrix.getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(450f, values[Matrix.MTRANS_Y], 0.001f);

        // After the lift a move no longer pans.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 130, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.matrix.getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void touchImageViewPinchZoomsAResourceImageAroundTheFingers() {
        TouchImageView view = new TouchImageView(activity, null);
        // The resource's size sets the fitted matrix, so the test reads it back instead of
        // hard-coding it.
        view.setImageResource(R.drawable.icon);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        float[] fitted = new float[9];
        view.matrix.getValues(fitted);

        // Two fingers about the point (540, 960) spread from 400 to 600 pixels apart.
        long now = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action's pointer-index bits, for the second finger's
        // down.
        int second = ImageViewTouchTest.SECOND;
        // The fingers start 400 apart and end 600 apart about (540, 960), a factor of 1.5. Scaling
        // about that point gives translation 1.5 t - 0.5 × 540 = 1.5 t - 270 across and 1.5 t -
        // 480 down. The first MOVE repeats the start positions and sets the starting span.
        view.dispatchTouchEvent(ImageViewTouchTest.event(now, now, MotionEvent.ACTION_DOWN, 340, 960));
        view.dispatchTouchEvent(ImageViewTouchTest.event(now, now, MotionEvent.ACTION_POINTER_DOWN | second, 340, 960, 740, 960));
        view.dispatchTouchEvent(ImageViewTouchTest.event(now, now + 10, MotionEvent.ACTION_MOVE, 340, 960, 740, 960));
        view.dispatchTouchEvent(ImageViewTouchTest.event(now, now + 20, MotionEvent.ACTION_MOVE, 240, 960, 840, 960));
        float[] values = new float[9];
        view.matrix.getValues(values);
        assertEquals(1.5f * fitted[Matrix.MSCALE_X], values[Matrix.MSCALE_X], 0.001f);
        assertEquals(1.5f * fitted[Matrix.MTRANS_X] - 270f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(1.5f * fitted[Matrix.MTRANS_Y] - 480f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void slidingPanelOpensClosesAndRestoresItsState() {
        SlidingPanel panel = new SlidingPanel(activity, null);
        panel.setId(1);
        panel.setVisibility(View.GONE);
        // Without animation, opening shows the panel at once even from GONE, and closing hides it
        // again.
        panel.setOpen(true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.setOpen(false, false);
        assertEquals(View.GONE, panel.getVisibility());

        // An animated open attaches an animation to the panel, which the saved state is then taken
        // from.
        panel.setOpen(true, true);
        assertNotNull(panel.getAnimation());
        // The state goes through a real Parcel, and is read back with the panel's class loader so
        // its saved-state class can be found.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(panel.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        Parcelable saved = parcel.readParcelable(SlidingPanel.class.getClassLoader());

        // Restoring onto a GONE panel that was saved open makes it visible.
        SlidingPanel restored = new SlidingPanel(activity, null);
        restored.setVisibility(View.GONE);
        restored.onRestoreInstanceState(saved);
        assertEquals(View.VISIBLE, restored.getVisibility());
        // Restored open, so asking to open again changes nothing, and closing hides it.
        restored.setOpen(false, false);
        assertEquals(View.GONE, restored.getVisibility());
    }

    @Test
    public void animationStarterSkipsAGoneView() {
        View shown = new View(activity);
        View gone = new View(activity);
        gone.setVisibility(View.GONE);
        // Running the starter on a shown view attaches the animation; on a gone view it attaches
        // none and does not make it visible.
        new AnimationStarter(shown, new AlphaAnimation(0f, 1f)).run();
        new AnimationStarter(gone, new AlphaAnimation(0f, 1f)).run();
        assertNotNull(shown.getAnimation());
        assertNull(gone.getAnimation());
        assertFalse(gone.getVisibility() == View.VISIBLE);
    }
}
