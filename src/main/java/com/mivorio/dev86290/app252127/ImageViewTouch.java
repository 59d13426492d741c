/*
 * Image view that adds pinch zoom, gesture handling and stepped zoom on top of ImageViewTouchBase.
 * initialize picks a scale detector for the platform version and wires it and a GestureDetector to
 * listeners built around this view. onTouchEvent feeds every event to the scale detector, and
 * passes events to the gesture detector only while no pinch is running. When a finger lifts, it
 * pulls the scale back within 1 and the max zoom.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    ScaleDetectorBase scaleDetector;
    protected GestureDetector gestureDetector;
    
    /**
     * Last scale reached outside a pinch. zoomStep is a third of the max zoom, and zoomDirection
     * is 1 while stepping in and -1 once the top is reached.
     */
    protected float currentScale;    
    protected float zoomStep ;
    protected int zoomDirection ;

    protected int touchSlop;

    protected boolean scaling;

    protected ImageGestureListener gestureListener;
    protected ImageScaleListener scaleListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    /**
     * Returns the next scale in the stepped zoom cycle. With a max of 3 the step is 1: from 1 it
     * gives 2 (1+2 <= 3), from 2 it gives 3 and flips the direction (2+2 > 3), and the next call
     * resets to 1. zoomStep is set in setImageModel.
     */
    protected final float computeZoom(float scale, float maxScale) {
    	if(zoomDirection == 1) {
	    	if( scale + zoomStep * 2 <= maxScale ) {
	    		return scale + zoomStep ;
	    	} else {
	    		zoomDirection = -1 ;
	    	}
    	} else {
    		zoomDirection = 1 ;
    		return 1.0f ;
    	}
    	return maxScale ; 
    }
    
    @Override
    protected final void initialize() {
        super.initialize();

        touchSlop = ViewConfiguration.getTouchSlop();

        gestureListener = new ImageGestureListener(this);
        scaleListener= new ImageScaleListener(this);

        // pick the scale detector implementation by platform version
        ScaleDetectorBase detector;
        // Platforms before Froyo get the legacy scale detector.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            detector = new LegacyScaleDetector(getContext());
        } else {
            detector = new FroyoScaleDetector(getContext());
        }
        detector.listener = scaleListener;
        scaleDetector = detector;

    	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
        	gestureDetector = new GestureDetector(getContext(), gestureListener);
    	} else {
    		// From Froyo on this constructor sets the gesture detector to ignore multitouch.
    		gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);    		
    	}
        // Starts unzoomed and stepping inward.
        currentScale = 1f;
        zoomDirection = 1 ;
    }

    @Override
	protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // Scale changes during a pinch are not recorded, so currentScale keeps its value from
        // before the pinch.
        if (!scaleDetector.isInProgress()) {
            currentScale = scale;
        }
    }
	
	@Override
	public final void setImageModel(DisplayableImage model, boolean firstLayout) {
		super.setImageModel(model, firstLayout);
		// Read after the base class has taken the new image, so each image gets its own step.
		zoomStep = (getMaxZoom() / 3.0f);
	}    	

	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		// The gesture detector skips events while a pinch is running, so the pinch does not also
		// count as taps or scrolls.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
        
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scaling = false;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			scaling = false;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, a scale below 1 goes back to 1 and a scale above the max goes
			// back to the max, each through zoomTo.
			if( getScale() < 1 ) {
				zoomTo(1.0f, 50F);
			} 
			if( getScale() > getMaxZoom() ) {
				zoomTo(getMaxZoom(), 500F);
			}
			break ;
        }

        // Always consuming the event keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
