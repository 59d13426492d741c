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
        view.setImageBitmap(Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        float[] values = new float[9];
        view.matrix.getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(420f, values[Matrix.MTRANS_Y], 0.001f);

        long now = SystemClock.uptimeMillis();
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
    public void slidingPanelOpensClosesAndRestoresItsState() {
        SlidingPanel panel = new SlidingPanel(activity, null);
        panel.setId(1);
        panel.setVisibility(View.GONE);
        panel.setOpen(true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.setOpen(false, false);
        assertEquals(View.GONE, panel.getVisibility());

        panel.setOpen(true, true);
        assertNotNull(panel.getAnimation());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(panel.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        Parcelable saved = parcel.readParcelable(SlidingPanel.class.getClassLoader());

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
        new AnimationStarter(shown, new AlphaAnimation(0f, 1f)).run();
        new AnimationStarter(gone, new AlphaAnimation(0f, 1f)).run();
        assertNotNull(shown.getAnimation());
        assertNull(gone.getAnimation());
        assertFalse(gone.getVisibility() == View.VISIBLE);
    }
}
