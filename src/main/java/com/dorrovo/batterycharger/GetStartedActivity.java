/*
 * Shows a start screen with two buttons. One opens WhichProductActivity and finishes this screen;
 * the other opens the website address from resources in an external viewer. The launchActivity
 * override adds a "tourMode" extra set to true on every launch it makes, and finish applies the
 * same fade pair that launches use.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galneren.smartcharger.R;

public class GetStartedActivity extends BaseFragmentActivity implements View.OnClickListener{
	public final String TAG = GetStartedActivity.class.getSimpleName();
	private ImageButton mGetStartedButton, mWebButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_started);
		initComponent();
	}

	private void initComponent() {
		mGetStartedButton = findViewById(R.id.get_started_button);
		mWebButton = findViewById(R.id.web_button);
		mGetStartedButton.setOnClickListener(this);
		mWebButton.setOnClickListener(this);
	}
	
	private void settingActionBar() {
		final ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		Drawable mDrawable=getResources().getDrawable(R.drawable.title_background_modified);
		actionBar.setBackgroundDrawable(mDrawable);
		
		View customView = View.inflate(getApplicationContext(), R.layout.activity_title, null);
		actionBar.setCustomView(customView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
		// Finishing here removes this screen from the back stack, so pressing back on the next
		// screen does not return to it.
		case R.id.get_started_button: {
			launchNextActivity();
			break;
		}
		case R.id.web_button: {
			showWebSite();
			break;
		}
		}
	}

	private void showWebSite() {
		// ACTION_VIEW lets the system choose an app for the address, and startActivity throws if
		// no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(intent);
		
	}
	
	private void launchNextActivity() { 
		launchActivity(this, WhichProductActivity.class, true);
	}
	
	@Override
	public void launchActivity(Activity activity, Class<? extends Activity> dstActivity, boolean isFinish) {

		Intent intent = new Intent(activity, dstActivity);
		// Unlike the base version, every launch from here carries tourMode set to true.
		intent.putExtra("tourMode", true);
		activity.startActivity(intent);
		if (true == isFinish) {
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void finish() {
		
		super.finish();
		// Applied after super.finish so that closing this screen also fades.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
	}
}
