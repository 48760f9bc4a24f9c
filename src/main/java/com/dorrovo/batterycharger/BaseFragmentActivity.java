/*
 * Gives subclasses shared helpers for keyboard and view toggling, window-feature requests, toasts
 * from any thread, login state kept through the SessionUtils and DeviceManager singletons, release
 * checks through CheckNewReleaseUtility, activity launches with a fade transition, a screen on/off
 * receiver, and density conversions. Subclasses call these helpers instead of repeating the
 * framework calls. The only mutable field is the registered receiver:
 * RegisterLockScreenDetectListener sets it, and UnRegisterLockScreenDetectListener needs it. The
 * window-feature helpers go through requestWindowFeature, so they must run before the content view
 * is set.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dorrovo.batterycharger.callback.IErrorCodes;
import com.dorrovo.batterycharger.listener.LockScreenDetectListener;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.util.CheckNewReleaseUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity
		implements IActivityLookUp, IDataPassKey, IErrorCodes {

	/**
	 * Holds the receiver registered for screen on/off events so that the same instance can later
	 * be unregistered; it stays null until registration.
	 */
	private BroadcastReceiver mLockScreenDetectListener;
	
	private final String TAG = BaseFragmentActivity.class
			.getSimpleName();
	
	protected void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if(view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
				 
	}
	
	protected void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// This toggles rather than forces, so if the keyboard is already showing, the call can
		// hide it instead.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	protected void setPasswordFieldTransformation(EditText editText)
	{
		// The typeface is reset to the default before masking so that the masked field keeps the
		// normal font.
		editText.setTypeface(Typeface.DEFAULT);
		editText.setTransformationMethod(new PasswordTransformationMethod());
	}
	
	protected void removeTitleBar()
	{
		// requestWindowFeature only takes effect before setContentView, so subclasses must call
		// this early in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void addActionBarOverlayContent() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}
	
	protected void hideActionBar() {
		// Requires a theme that provides a framework action bar, since the result of
		// getActionBar() is used directly.
		getActionBar().hide();
	}
	
	protected void SystemKill() {
		System.exit(0);
	}

	protected boolean ValidatePassword(int length) {
		boolean result = false;
		
		// Only the length is checked, as an inclusive bound: with MIN_PASSWORD_LENGTH at 6, a
		// length of 6 passes and 5 fails.
		if(length >= Constants.MIN_PASSWORD_LENGTH) {
			result = true;
		}
		
		return result;
	}

	protected String getTopTaskActivity() {
		String result = null;

		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for just the most recent task and reads its top activity's class name, assuming the
		// list holds at least one entry.
		List< RunningTaskInfo > taskInfo = mActivityManager.getRunningTasks(1);
		result = taskInfo.get(0).topActivity.getClassName();
		
		return result;
	}

	protected void showToast(final String message) {

		// Posting to the UI thread lets background work call this, and the application context
		// keeps the toast from holding this activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

			}
		});

	}
	
	protected void inVisibleView(View container) {
		// INVISIBLE hides the view but keeps its layout space, unlike GONE.
		container.setVisibility(View.INVISIBLE);
	}
	
	protected void VisibleView(View container) {
		container.setVisibility(View.VISIBLE);
	}
	
	protected void userLoggedIn() {
		SessionUtils.getInstance(getApplicationContext()).setUserLoggedIn(true);
	}
	
	protected boolean isUserLoggedIn() {
		return SessionUtils.getInstance(getApplicationContext()).isUserLoggedIn();
	}
	
	public void userLoggedOut() {
		// Clears the session flag first, then has DeviceManager run its own logout.
		SessionUtils.getInstance(getApplicationContext()).setUserLoggedIn(false);
		DeviceManager.getInstance(getApplicationContext()).logOut();
	}
	
	protected boolean CanFetchDevices() {
		return false;
	}

	protected void EnableFetchingDevices() {
		DeviceManager.getInstance(getApplicationContext());
	}
	
	protected void DisableFetchingDevices() {
		DeviceManager.getInstance(getApplicationContext());
	}
	
	protected boolean isNewRelease() {
		boolean result = false;
		
		CheckNewReleaseUtility mCheckNewReleaseUtility = CheckNewReleaseUtility.getInstance(this);
		// The utility's two version setters run before checkNewRelease, and the two new-version
		// setters run only when it returns true, so this call changes the utility's saved state.
		mCheckNewReleaseUtility.setAppVersion();
		mCheckNewReleaseUtility.setAppVersionName();
		
		if(mCheckNewReleaseUtility.checkNewRelease()) {
			mCheckNewReleaseUtility.setNewVersion();
			mCheckNewReleaseUtility.setNewAppVersionName();
			
			result = true;
		}
		
		return result;
	}
	
	protected String GetVersionName() {
		String result = null;
		
		CheckNewReleaseUtility mCheckNewReleaseUtility = CheckNewReleaseUtility.getInstance(this);
		
		if(mCheckNewReleaseUtility.getVersionName() != null) {
			result = mCheckNewReleaseUtility.getVersionName();
		}
		
		return result;
	}
	
	public void launchActivity(Activity activity, Class<? extends Activity> dstActivity, boolean isFinish) {

		// Starts the target, optionally finishes the caller, then applies the fade pair;
		// overridePendingTransition must follow startActivity or finish to affect that transition.
		Intent intent = new Intent(activity, dstActivity);
		activity.startActivity(intent);
		if (true == isFinish) {
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void launchActivity(Activity activity, Class<? extends Activity> dstActivity, boolean isFinish, Bundle bundle) {

		Intent intent = new Intent(activity, dstActivity);
		
		// Every entry of the caller's bundle is added to the intent extras for the target
		// activity.
		intent.putExtras(bundle);
		
		activity.startActivity(intent);
		if (true == isFinish) {
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	protected void redirectActivationActivity(String email, String password, boolean isFinish) {
		
		Bundle bundle = new Bundle();
		
		// EMAIL and PASSWORD are key names inherited through the implemented interfaces.
		bundle.putString(EMAIL, email);
		bundle.putString(PASSWORD, password);
		
		launchActivity(this, ActivationActivity.class, isFinish, bundle);
		
	}
	
	public void RegisterLockScreenDetectListener() {
		// Each call creates and registers a new receiver and overwrites the field, so calls should
		// pair one-to-one with UnRegisterLockScreenDetectListener.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    
		mLockScreenDetectListener = new LockScreenDetectListener();
	    registerReceiver(mLockScreenDetectListener, filter);
	}
	
	public void UnRegisterLockScreenDetectListener() {
		unregisterReceiver(mLockScreenDetectListener);
	}
	
	protected float GetValuefromResources(int resId) {
		float result =0;
		
		TypedValue typedValue = new TypedValue();
		Resources res = getResources();
		// Passing true resolves resource references to the final value, and getFloat then reads it
		// as a float, so resId should name a float resource.
		res.getValue(resId, typedValue, true);
		result = typedValue.getFloat();
		
		return result;
	}
	
	protected float convertPixelsToDp(float px){
		  Resources resources = getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  // densityDpi divided by DENSITY_DEFAULT (160) gives the scale: at 480 dpi the scale is
		  // 3, so 30 px becomes 30 / 3 = 10 dp.
		  return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	
	protected float convertDpToPixel(float dp){
	    Resources resources = getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // This is the inverse of the conversion above: at 240 dpi the scale is 1.5, so 10 dp
	    // becomes 15 px.
	    return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
	
	protected int getDisplayWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
        // Each call fills a fresh metrics object from the default display, so the value follows
        // the current orientation.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
             
        return metrics.widthPixels;
	}
	
	protected int getDisplayHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
             
        return metrics.heightPixels;
	}
}
