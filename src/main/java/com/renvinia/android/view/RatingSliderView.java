/*
 * Shows a 0 to 10 rating as one of eleven images and lets the user set it by dragging sideways or
 * tapping. The touch listener maps the horizontal position to a rating and passes it to
 * setCurrentRating, which clamps it, swaps the image and notifies the listener. The rating is
 * saved with the view's state in a Bundle.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvinia.R;

public class RatingSliderView extends AppCompatImageView {

	private static final String LOG = RatingSliderView.class.getSimpleName();

    /**
     * Indexed directly by the rating, so the eleven entries cover ratings 0 through 10.
     */
    private static final int[] RATING_DRAWABLE_IDS = {
    	R.drawable.rating0,
    	R.drawable.rating1,
    	R.drawable.rating2,
    	R.drawable.rating3,
    	R.drawable.rating4,
    	R.drawable.rating5,
    	R.drawable.rating6,
    	R.drawable.rating7,
    	R.drawable.rating8,
    	R.drawable.rating9,
    	R.drawable.rating10
    };
	private static final String INSTANCE_STATE_PARENT_PARCELABLE = "INSTANCE_STATE_PARENT_PARCELABLE";
	private static final String INSTANCE_STATE_CURRENT_RATING = "INSTANCE_STATE_CURRENT_RATING";

	private OnRatingChangedListener mListener;
	private int mCurrentRating = 0; //a number between 0 and 10, where 0 means unrated
	
	public RatingSliderView(Context context) {
        super(context);
        init();
    }

    public RatingSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setListener(OnRatingChangedListener listener) {
    	mListener = listener;
    }
	
	public int getCurrentRating() {
		return mCurrentRating;
	}
	
	public void setCurrentRating(int currentRating) {
		// Change is tested against the raw argument before clamping. With a rating of 10, a call
		// with 15 still fires the listener with 10, while setting the same value again does
		// nothing.
		boolean didChange = (mCurrentRating != currentRating);
		
		mCurrentRating = currentRating;
		if (mCurrentRating < 0) {
			mCurrentRating = 0;
		}
		if (mCurrentRating > 10) {
			mCurrentRating = 10;
		}
		
		if (didChange) {
			updateBackground();
			if (mListener != null) {
				mListener.onRatingDidChange(this, mCurrentRating);
			}
		}
	}
	
	private void init() {
		setOnTouchListener(mOnTouchListener);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setFocusable(true);
		// Focusable in touch mode so the requestFocus on touch down can take effect.
		setFocusableInTouchMode(true);
    	
		updateBackground();
	}
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		private static final long MAX_DURATION_FOR_TAP = 200L;
		private float mLastX = 0;
		private float mLastY = 0;
		private boolean mModifyValue = false;
		private boolean mInitialTest = false;
		private float mInitialX = 0;
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			float intermediateX = motionEvent.getX();
			float y = motionEvent.getY();
			
			// Positions are measured from the start of the content area, left padding excluded, to
			// match the width used in updateValue.
			float x = intermediateX - getPaddingLeft();

        	switch(motionEvent.getAction()) {
        	case MotionEvent.ACTION_DOWN :
        		RatingSliderView.this.requestFocus();
            	// Keeps a scrolling parent from taking over the gesture while the finger is down.
            	view.getParent().requestDisallowInterceptTouchEvent(true);    		
        		mInitialX = x;
        		break;
            case MotionEvent.ACTION_MOVE:
            	// The first move of a gesture decides its direction against the previous position,
            	// which the down event stored at the end of onTouch. Only a mostly horizontal
            	// first step lets the drag change the rating.
            	if (!mInitialTest) {
            		mInitialTest = true;
                	float dx = Math.abs(mLastX - x);
                	float dy = Math.abs(mLastY - y);
                	mModifyValue = (dx > dy);
            	}
            	
            	if (mModifyValue) {
                	updateValue(x);
            	}
                break;
            case MotionEvent.ACTION_UP :
                view.getParent().requestDisallowInterceptTouchEvent(false);

            	mLastX = -1;
            	mLastY = -1;
            	mModifyValue = false;
            	mInitialTest = false;
            	
            	long duration = motionEvent.getEventTime() - motionEvent.getDownTime();
            	// A gesture shorter than 200 ms counts as a tap and sets the rating from where it
            	// started.
            	if (duration < MAX_DURATION_FOR_TAP) {
            		updateValue(mInitialX);
            	}
            	
                break;
        	}
        	
        	mLastX = x;
        	mLastY = y;

			return true;
		}

		private void updateValue(double x) {
			double width = RatingSliderView.this.getWidth() - RatingSliderView.this.getPaddingLeft() - RatingSliderView.this.getPaddingRight();
        	// A zero width, as before layout, leaves the rating unchanged.
        	if (width != 0) {
	    		double ratio = (x*10)/width; //now we have a value between 0 and 10
	    		int tableValue = 0;
	    		if (ratio < 0) {
	    			tableValue = 0;
	    		} else {
	    			// Any position within the content gives 1 to 10, and only a negative one gives
	    			// 0. With a width of 200, x of 45 gives ratio 2.25 and rating 3, and x of 200
	    			// gives 11, capped to 10.
	    			tableValue = ((int) ratio) + 1;
	    		}
	    		
	    		if (tableValue > 10) {
	    			tableValue = 10;
	    		}
	    		
		        setCurrentRating(tableValue);
        	}
		}
	};
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE_PARENT_PARCELABLE, super.onSaveInstanceState());
		bundle.putInt(INSTANCE_STATE_CURRENT_RATING, mCurrentRating);
		
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			// The field is set directly, so restoring neither notifies the listener nor posts an
			// image update.
			mCurrentRating = b.getInt(INSTANCE_STATE_CURRENT_RATING);
			
			state = b.getParcelable(INSTANCE_STATE_PARENT_PARCELABLE);
		}
		
		super.onRestoreInstanceState(state);
	}
	
	private void updateBackground() {
		// Posting defers the image change to the view's message queue, and the rating is read when
		// it runs, so the latest value is shown.
		post(new Runnable() {
			
			@Override
			public void run() {
				setImageResource(RATING_DRAWABLE_IDS[mCurrentRating]);
			}
		});
	}
	
	public interface OnRatingChangedListener {
		public void onRatingDidChange(RatingSliderView ratingSliderView, int newRating);
	}
}
