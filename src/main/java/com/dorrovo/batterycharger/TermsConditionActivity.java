/*
 * Displays a bundled terms page in a WebView under a custom action bar whose back icon closes the
 * screen. Every close path goes through the overridden finish, so the fade animation is always
 * applied.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galneren.smartcharger.R;

public class TermsConditionActivity extends BaseFragmentActivity implements View.OnClickListener{
	public final String TAG = TermsConditionActivity.class.getSimpleName();
	private WebView mTermsCondition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_condition);
		settingActionBar();
		initComponent();
		setWebpage();
	}
	private void initComponent() {
		mTermsCondition = findViewById(R.id.terms_and_condition_content);
		mTermsCondition.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); 
	}
	private void setWebpage()
	{
		// The page is loaded from the app's asset folder, so no network access is needed.
		mTermsCondition.loadUrl("file:///android_asset/terms.html");
	}
	private void settingActionBar()
	{
		// Hides the home display option and the title, then shows a view inflated from
		// activity_title instead. Its menu icon is replaced by a back arrow and wired to onClick.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		Drawable colorDrawable = getResources().getDrawable(R.drawable.title_background_modified);
		getActionBar().setBackgroundDrawable(colorDrawable);
		View view = View.inflate(getApplicationContext(), R.layout.activity_title, null);
		ImageView imageView = view.findViewById(R.id.imageViewMenu);
		imageView.setImageResource(R.drawable.ic_action_back);
		imageView.setOnClickListener(this);
		getActionBar().setCustomView(view);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.imageViewMenu) 
		{
			finish();
		}
	}
	@Override
	public void finish() 
	{
		super.finish();
		// Runs right after super.finish, so both the back icon and the back key leave with a fade.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
