/*
 * Shows an about page by hosting one AboutFragment whose argument bundle names the sub-section to
 * display, taken from the "about" string extra of the launching intent. onCreate sets the layout
 * and puts a custom title view with a back image into the action bar. On first creation it then
 * maps the extra to a fragment argument and adds the fragment to the container. finish is
 * overridden so that closing plays a fade transition.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.galneren.smartcharger.R;

public class AboutContentActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ActionBar mActionBar;
	String mSelection;

	Fragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_content);
		settingActionBar();
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			setSelection(getIntentData());
		}

	}

	/**
	 * Returns null when the intent has no "about" extra.
	 */
	private String getIntentData() {

		return getIntent().getStringExtra("about");
	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.imageViewMenu){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void setSelection(String selection) {

		mFragment = new AboutFragment();
		Bundle bundle = new Bundle();

		// The selection must not be null, because a switch on a null String throws
		// NullPointerException; an unknown value reaches default and the fragment gets an empty
		// bundle.
		switch (selection) {
		case "ACKNOWLEDGEMENT":
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT.toString());
			break;
		case "TERMS_CONDITION":
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.TERMS_CONDITION.toString());
			break;
		default:
			break;
		}
		mFragment.setArguments(bundle);
		addFragment(mFragment);
	}



	private void addFragment(Fragment fragment) {

		if(fragment != null){

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// add rather than replace is enough here, because this runs only on first creation, so
			// a recreated activity never ends up with two fragments.
			ft.add(R.id.about_content_container, fragment);
			ft.commit();

		}
	}


	@Override
	public void finish() {
		super.finish();
		// The transition is set right after super.finish so that it applies to this exit.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void settingActionBar() {

		mActionBar = getActionBar();
		// A mask of DISPLAY_SHOW_HOME with value 0 clears only the show-home flag and leaves the
		// other display options unchanged.
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);

		Drawable bg = getResources().getDrawable(R.drawable.title_background_modified);
		mActionBar.setBackgroundDrawable(bg);

		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = mInflater.inflate(R.layout.activity_title, null);

		ImageView menuImageView = customActionBarView.findViewById(R.id.imageViewMenu);
		menuImageView.setImageResource(R.drawable.ic_action_back);
		// Clicks on the back image reach this activity's onClick, which finishes it.
		menuImageView.setOnClickListener(this);

		mActionBar.setCustomView(customActionBarView);
	}

}
