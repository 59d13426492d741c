/*
 * Shows an image through its own matrix. onMeasure fits the image inside the view and centres it,
 * using the pixel size recorded by the setImage overrides. One-finger moves pan the image.
 * Two-finger moves go to a ScaleGestureDetector, which zooms about the pinch focus. The matrix,
 * mode, last point and currentZoom are shared between the touch listener, the scale listener and
 * onMeasure. currentZoom is relative to the fitted scale and kept between minScale and maxScale.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits the image inside the view, centres it, pans it by dragging and zooms it by
 * pinching, all through the image matrix.
 */
public class TouchImageView extends ImageView  {

	Context context;
	
	/**
	 * Every change is pushed to the view through setImageMatrix.
	 */
	Matrix matrix = new Matrix();

	// We can be in one of these 3 states
	int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	ScaleGestureDetector scaleDetector;

	// Remember some things for zooming
	PointF last = new PointF();
	PointF start = new PointF();
	
	float minScale = 1f;
	float maxScale = 3f;
	
	float currentZoom = 1.0f;

	/**
	 * Scratch buffer for the nine matrix entries, allocated in the constructor.
	 */
	float[] matrixValues;

	/**
	 * Half the empty space left around the fitted image. For example, a 1000x500 image in a
	 * 500x500 view fits at scale 0.5, which leaves offsetY = (500 - 250) / 2 = 125 and offsetX =
	 * 0.
	 */
	float offsetX;
	float offsetY;
	float maxTransX;
	float maxTransY;
	/**
	 * The fitted image's size in view pixels, before any zoom.
	 */
	float scaledWidth;
	float scaledHeight;
	float viewWidth;
	float viewHeight;

	float imageWidth;
	float imageHeight;
	
	class PanelTouchListener implements View.OnTouchListener
	{
		TouchImageView parent = null;
		
		public PanelTouchListener(TouchImageView parent) {
			super();
			
			this.parent = parent;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent rawEvent) {

			// Handle touch events here...
			WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
			// ACTION_MASK strips the pointer index bits, so pointer down and up events for any
			// finger match their cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // first finger down only
            	parent.last.set(event.getX(), event.getY());
            	parent.start.set(parent.last);
            	parent.mode = DRAG;
                break;

            // Falls through, so lifting the first finger also ends drag or zoom.
            case MotionEvent.ACTION_UP: // first finger lifted

            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
            	// Dragging does not resume with the remaining finger until a new ACTION_DOWN
            	// arrives.
            	parent.mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
            	parent.mode = ZOOM;
                break;

            case MotionEvent.ACTION_MOVE:
                if (parent.mode == DRAG) {
                    // Pans by the movement since the previous event, then stores this position so
                    // the next move is measured from it.
                    float dx = event.getX() - parent.last.x;
                    float dy = event.getY() - parent.last.y;
                    parent.matrix.getValues(parent.matrixValues);
                    parent.matrix.postTranslate(dx, dy);                                
                    parent.last.set(event.getX(), event.getY());
                }
                else if (parent.mode == ZOOM) {  
                	// The detector only receives move events while in ZOOM mode.
                	if (parent.scaleDetector != null)
                		parent.scaleDetector.onTouchEvent(rawEvent);
                    
                }
                break;
			}

			parent.setImageMatrix(parent.matrix);

			// Returning false lets the view's own touch handling run as well, which keeps it
			// clickable.
			return false;
		}		
		
	}
	
	private class PanelScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		private PanelScaleListener() {
        	super();
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			float origScale = currentZoom;
			
			currentZoom *= scaleFactor;
			
			// The clamp keeps the matrix in step with currentZoom. For example, a zoom of 2.8 with
			// factor 1.2 gives 3.36, so currentZoom becomes 3 and the factor becomes 3 / 2.8,
			// about 1.071.
			if (currentZoom > maxScale) {
				currentZoom = maxScale;
				scaleFactor = maxScale / origScale;
			} else if (currentZoom < minScale) {
				currentZoom = minScale;
				scaleFactor = minScale / origScale;
			}
            
            maxTransX = viewWidth * currentZoom - viewWidth - (2 * offsetX * currentZoom);
            maxTransY = viewHeight * currentZoom - viewHeight - (2 * offsetY * currentZoom);
            
            matrix.getValues(matrixValues);
            float transX = matrixValues[Matrix.MTRANS_X];
            float transY = matrixValues[Matrix.MTRANS_Y];
            
            // Scales about the focus point with t' = s*t + f*(1-s). With t = 0, f = 100 and s = 2,
            // t' = -100, so the point at x = 100 maps to 200 - 100 = 100 and stays under the
            // fingers.
            transX = scaleFactor * transX + detector.getFocusX() * (1 - scaleFactor);
            transY = scaleFactor * transY + detector.getFocusY() * (1 - scaleFactor);
            // Translation is zeroed so postScale acts about the origin; the new translation is
            // then applied once.
            matrixValues[Matrix.MTRANS_X] = 0;
            matrixValues[Matrix.MTRANS_Y] = 0;
            matrix.setValues(matrixValues);
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(transX, transY);
            
            matrix.getValues(matrixValues);			
			transX = matrixValues[Matrix.MTRANS_X];
			transY = matrixValues[Matrix.MTRANS_Y];			
			
			float fixedTransX = transX;
			float fixedTransY = transY;
			matrix.postTranslate(fixedTransX - transX, fixedTransY - transY);
			
			return true;					
		}
	
	}	

	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		

		super.setClickable(true);
		this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new PanelScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes the ImageView draw with the image matrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        
        setOnTouchListener(new PanelTouchListener(this));
	}

    // Whether the zoomed image can still be panned horizontally
    @Override  
    public boolean canScrollHorizontally(int direction) {

        // Scrollable only when the zoomed width is at least the view width and the pan, shifted by
        // direction, lies strictly inside both edges. With zoomedWidth 1000, viewWidth 500 and x =
        // 500, direction 1 gives 999 < 1000, so the result is true; direction -1 gives 1001, so it
        // is false.
        matrix.getValues(matrixValues);

        float x = Math.abs(matrixValues[Matrix.MTRANS_X]);  
        float zoomedWidth = Math.round(scaledWidth * currentZoom);  

        if(zoomedWidth < viewWidth) {   
           return false;  
        }  

        if(x - direction <= 0) {   
            return false;  
        }  
        if(x + viewWidth - direction >= zoomedWidth) {  
            return false;  
        } 

        return true;  

    }	
		
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller ratio fits the whole image inside the view while keeping its aspect ratio.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Each measure pass resets the matrix to the fitted, centred image, dropping any pan or
        // zoom.
        currentZoom = 1.0f;
        offsetY = viewHeight - imageHeight * scale;
        offsetX = viewWidth - imageWidth * scale;
        offsetY /= 2f;
        offsetX /= 2f;
        
        matrix.postTranslate(offsetX, offsetY);
        
        scaledWidth = (viewWidth - (2 * offsetX));
        scaledHeight = (viewHeight - (2 * offsetY));
        
        maxTransX = viewWidth * currentZoom - viewWidth - (2 * offsetX * currentZoom);
        maxTransY = viewHeight * currentZoom - viewHeight - (2 * offsetY * currentZoom);
        
        setImageMatrix(matrix);
    }
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// A null bitmap leaves the previously recorded size in place.
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
	    super.setImageDrawable(drawable);
	    // Only a BitmapDrawable with a bitmap updates the size; other drawables keep the previous
	    // values.
	    if (drawable instanceof BitmapDrawable) {
	        final BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
	        if(bitmapDrawable.getBitmap()!=null) {
	            imageWidth = bitmapDrawable.getBitmap().getWidth();
	            imageHeight = bitmapDrawable.getBitmap().getHeight();
	        }
	    } 
	}	
	
	@Override
	public void setImageResource(int resId) {
		// Resets the zoom limit to 3 each time a resource is set.
		setMaxZoom(3f);
	    super.setImageResource(resId);
	    // Passes the loaded drawable through the setImageDrawable override so its bitmap size is
	    // recorded.
	    setImageDrawable(getDrawable());
	}	
	
    public void setMaxZoom(float x) {
        maxScale = x;
    } 		
}
