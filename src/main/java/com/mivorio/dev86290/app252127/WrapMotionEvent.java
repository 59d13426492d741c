/*
 * Thin wrapper that forwards the action and first-pointer coordinates of a MotionEvent. wrap is
 * the factory; the protected constructor and field leave room for subclasses.
 */
package com.mivorio.dev86290.app252127;

import android.view.MotionEvent;

/**
 * The parts of a MotionEvent that TouchImageView's touch listener reads.
 */
public class WrapMotionEvent {

    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        // Returns the raw action, pointer index bits included, not the masked action.
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }
}
