/*
 * Shows or hides a bottom-aligned panel, optionally with a slide whose duration comes from a
 * styled attribute, defaulting to 300 ms. setOpen is the single entry point: it updates isOpen
 * first, then either sets visibility at once or starts an AnimationSet. When closing with
 * animation, a fade joins the slide and the listener sets GONE only after the slide ends. The open
 * flag is saved as an int and restored through setOpen without animation.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;

	private Animation fadeAnimation = null;
	
	class PanelAnimationListener implements Animation.AnimationListener
	{
		SlidingPanel parent;
		public PanelAnimationListener(SlidingPanel parent) {
			this.parent = parent;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// isOpen is the enclosing panel's field, read when the slide ends rather than when it
			// started.
			if (!isOpen) {
				parent.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	}
	
	/**
	 * Attached only to the closing slide. It sets GONE after the slide ends, so the panel stays
	 * drawn while it moves out, unless the panel was opened again meanwhile.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // The duration defaults to 300 ms when the attribute is absent.
        duration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
    
    /**
     * Does nothing when the requested state already holds, so repeated calls never restart an
     * animation.
     */
    public final void setOpen(boolean bVisible, boolean animate) {
    	if (bVisible != isOpen) {
    		Rect rect = new Rect();
    		// getLocalVisibleRect returns false when no part of the view is on screen; a panel
    		// that is already hidden then closes without animating.
    		boolean bViewIsVisible = this.getLocalVisibleRect(rect);
    		
        	TranslateAnimation slideAnimation = null;
            AnimationSet animation = new AnimationSet(true);
    		// Updated before any animation starts, so the end listener sees the newest request.
    		isOpen = bVisible;
    		
    		if (isOpen) {
    			// Full width, its own height, aligned to the parent's bottom; these params only
    			// take effect when the parent is a RelativeLayout.
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    					ViewGroup.LayoutParams.FILL_PARENT, 
    					ViewGroup.LayoutParams.WRAP_CONTENT);
    			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    			
    			this.setLayoutParams(params);
    			this.setVisibility(View.VISIBLE);
    			if (animate) {
    				// The slide starts one full panel height below its resting place and rises to
    				// it; a view not yet laid out has height 0, so the slide then has no travel.
    				int height = this.getHeight(); 
    				slideAnimation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
    			}
    		} else {
    			// Closes at once when animation is off or nothing is visible; otherwise it slides
    			// down by its height while fading.
    			if (!animate || !bViewIsVisible)
    				this.setVisibility(View.GONE);
    			else {
        			int height = this.getHeight(); 
        			slideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, height);
        			slideAnimation.setAnimationListener(animationListener);
        			animation.addAnimation(fadeAnimation);
    			}
    		}
    		
    		// slideAnimation is still null on an immediate close, so nothing is started in that
    		// case.
    		if (animate && slideAnimation != null) {    			
                animation.addAnimation(slideAnimation);
                // Setting the duration on the set also sets it on the fade, so both run for the
                // same time under the shared accelerating interpolator.
                animation.setDuration(this.duration);
                animation.setInterpolator(new AccelerateInterpolator(1.0f));
                this.startAnimation(animation);    			
    		}
    	}
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SlidingPanel$SavedState state = new SlidingPanel$SavedState(super.onSaveInstanceState());
        state.savedValue = isOpen ? 1 : 0;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SlidingPanel$SavedState saved = (SlidingPanel$SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Restores without animation; if the saved flag equals the current state, setOpen leaves
        // the panel as it is.
        setOpen(saved.savedValue == 1, false);
    }
}
