/*
 * Runnable that starts an animation on a view later, holding the view only weakly so a queued
 * start does not keep it alive.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View v, Animation anim) {
        viewRef = new WeakReference(v);
        animation = anim;
    }

    @Override
    public void run() {
        View v = (View) viewRef.get();
        Animation anim = animation;
        // Skipped when the view was collected, no animation was given or the view is GONE.
        if (v != null && anim != null && v.getVisibility() != View.GONE) {
            v.startAnimation(anim);
        }
    }
}
