/*
 * Places a RelativeLayout used as a popup near a point and shows or hides it, and hides it on any
 * touch of the view it listens to. The constructors store the screen size and the container size
 * in dp; positionDialog shifts a point given in dp so the popup fits, converts it to pixels and
 * toggles visibility. Showing and hiding are posted to a Handler with a short delay, and the
 * isShowing flag changes only when that posted work runs.
 */
package com.dorrovo.batterycharger.listener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DisplayRectTouchListener implements View.OnTouchListener{
	
	private float[] mScreenDimensions;
	private float[] mDialogDimensions;
	private Context mContext;
	private RelativeLayout mDialogContainer;
	/**
	 * Delay in milliseconds before each show or hide is applied.
	 */
	private final int POST_DELAY = 10;
	private Handler mHandler;
	private IDialogActive mDialogActive;
	private boolean isShowing;
	private View boundToView;

	
	public interface IDialogActive{
		
		void onDialogActive();
		void onDialogDismiss();
	}
	
	public DisplayRectTouchListener(Context pContext, RelativeLayout pContainer){
		
		mDialogContainer = pContainer; 
		mContext = pContext;
		mHandler = new Handler();
		getScreenDimensions();
		// Sizes are read once here; a container that has not been laid out yet reports 0 width and
		// height.
		getDialogDimension();
		
	}

	public DisplayRectTouchListener(Context pContext, RelativeLayout pContainer, View pView){

		mDialogContainer = pContainer;
		mContext = pContext;
		boundToView = pView;
		mHandler = new Handler();
		getScreenDimensions();
		getDialogDimension();

	}

	public DisplayRectTouchListener(Context pContext, RelativeLayout pContainer, IDialogActive pDialogActive){

		mDialogContainer = pContainer; 
		mContext = pContext;
		mDialogActive = pDialogActive;
		mHandler = new Handler();
		getScreenDimensions();
		getDialogDimension();
	}

	private void getDialogDimension(){

		int width = mDialogContainer.getWidth();
		int height = mDialogContainer.getHeight();
		mDialogDimensions = new float[2];

		mDialogDimensions[0] = convertPixelsToDp(width);
		mDialogDimensions[1] = convertPixelsToDp(height);
	}
	
	private void getScreenDimensions(){
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        mScreenDimensions = new float[2];
        mScreenDimensions[0] = convertPixelsToDp(screenWidth);
        mScreenDimensions[1] = convertPixelsToDp(screenHeight);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(isShowing()){
			
			dismissDialog();
		}
		
		// Returns false so the touch still reaches the view after the popup is hidden.
		return false;
	}
	

	public void positionDialog(float x, float y){
		
		float xInD = mDialogDimensions[0];
		float yInD = mDialogDimensions[1];

		// Example with a 200x100 dp popup: a point at (150, 300) has y shifted to 200, and x lies
		// between 100 and 200, giving (150 + 66.7) / 2 = 108.3; a point at (250, 50) keeps y and
		// moves x to 50; an x of exactly 200 is left alone.
		if(y > yInD){

			y = y - mDialogDimensions[1] ;
		}

		if(x > xInD){

			x = x - mDialogDimensions[0];
		}
		else if(x > (mDialogDimensions[0] / 2f) && x < xInD){

			x = (x + (mDialogDimensions[0] / 3f)) / 2f;
		}
		
		setDialogValue(x, y);
	}
	
	private void setDialogValue(float x, float y){
		
		mDialogContainer.setX(convertDpToPixel(x));
		mDialogContainer.setY(convertDpToPixel(y));
		
		// This private overload toggles, so a second positionDialog call hides the popup instead
		// of moving it.
		if(isShowing()){
			
			dismissDialog();
		}
		else{
			
			showDialog();
		}
		
	}
	
	public void setDialogValue(float x, float y, Drawable pDrawable){
		
		mDialogContainer.setBackground(pDrawable);
		mDialogContainer.setX(convertDpToPixel(x));
		mDialogContainer.setY(convertDpToPixel(y));
		showDialog();
	}
	
	public void showDialog(){
		
		// isShowing turns true only when this runnable runs, so a check made within the delay
		// still sees the old state.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				setShowing(true);
	    		mDialogContainer.bringToFront();
	    		mDialogContainer.setVisibility(View.VISIBLE);
	    		mDialogContainer.requestLayout();
			}
		}, POST_DELAY);
	}
	
	public void dismissDialog(){
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mDialogContainer.setVisibility(View.GONE);
    			mDialogContainer.requestLayout();
    			setShowing(false);
			}
		}, POST_DELAY);
		
	}
	
	private float convertPixelsToDp(float px){
	    Resources resources = mContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // dp = px / (densityDpi / 160); e.g. at 480 dpi, 1080 px becomes 360 dp.
	    return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	
	public float convertDpToPixel(float dp){
		Resources resources = mContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}
}
