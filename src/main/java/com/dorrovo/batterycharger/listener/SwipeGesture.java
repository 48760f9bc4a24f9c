/*
 * Turns fling gestures on a ListView into swipe callbacks. onTouch hands every event to a
 * GestureDetector, whose GestureListener classifies each fling by its larger axis. A horizontal
 * swipe reports the row under the fling's starting point together with its list position; a
 * vertical swipe only reports top or bottom.
 */
package com.dorrovo.batterycharger.listener;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeGesture implements View.OnTouchListener {
	
	private ListView mListView;
	private ISwipeGestureListener mSwipeGestureListener;
	private GestureDetector gestureDetector;
	
	public SwipeGesture(Context context, ListView listView, ISwipeGestureListener pSwipeGestureListener){
		
	  mListView = listView;
	  mSwipeGestureListener = pSwipeGestureListener;
	  gestureDetector = new GestureDetector(context,new GestureListener());
	  
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return gestureDetector.onTouchEvent(event);
	}
	
	
	public interface ISwipeGestureListener{
		
		void onSwipeTop();
	    void onSwipeBottom();
	    void onSwipeLeft(View view, int position);
	    void onSwipeRight(View view, int position);
	}
	
	/**
	 * Finds the visible row under the event by converting raw screen coordinates to list-relative
	 * ones and testing each child's hit rectangle; it returns null when no row contains the point,
	 * such as below the last row.
	 */
	public View getSelectedView(ListView listView, MotionEvent event) {
        Rect rect = new Rect();
        View selected = null;

        int childCount = listView.getChildCount();
        int[] listViewCoordinates = new int[2];
        listView.getLocationOnScreen(listViewCoordinates);
        // Example: a list at screen (0, 200) and a touch at raw (50, 260) give the list-relative
        // point (50, 60).
        int x = (int) event.getRawX() - listViewCoordinates[0];
        int y = (int) event.getRawY() - listViewCoordinates[1];
        View child;
        for (int i = 0; i < childCount; i++) {
            child = listView.getChildAt(i);
            child.getHitRect(rect);
            if(rect.contains(x, y)){
                selected = child;
                break;
            }
        }

        return selected;
    }

    
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 10;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;


        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the detector keep tracking the gesture, so onFling can
            // be delivered.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: diffX 80 and diffY -30 make a horizontal swipe, which also needs more
                // than 10 px of travel and more than 100 px per second of velocity on that axis.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                           
                        	// The row is found from the fling's first event, so a left or right
                        	// swipe reports where it began; with no row there, the view passed on
                        	// is null.
                        	View selectedView = getSelectedView(mListView, e1);
                        	mSwipeGestureListener.onSwipeRight(selectedView, mListView.getPositionForView(selectedView));
                        } else {
                        	
                        	View selectedView = getSelectedView(mListView, e1);
                        	mSwipeGestureListener.onSwipeLeft(selectedView, mListView.getPositionForView(selectedView));
                        }

                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            // swipe bottom
                            mSwipeGestureListener.onSwipeBottom();
                        } else {
                            // swipe top
                            mSwipeGestureListener.onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception from the lookup or the callbacks is printed and ignored, so one
                // bad fling does not stop the touch handling.
                exception.printStackTrace();
            }

            // Returns false, so the fling is not reported to the detector as consumed.
            return false;
        }
    }
}
