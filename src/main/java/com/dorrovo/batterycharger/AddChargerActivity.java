/*
 * Adds a charger to the account or renames an existing one, chosen by two intent flags:
 * IS_ACTIVATION_ACTIVITY marks the post-registration flow and HomeFragment.BUNDLE_KEY marks edit
 * mode. The flags are read before initComponent because the button label and back icon depend on
 * them. After the views and action bar are set up, a flow-specific step picks the progress message
 * and, in edit mode, fills the fields from the intent, locks the charger code and hides the id and
 * password area. Tapping the button validates the input, shows the progress view, and then either
 * builds rename request values or joins the code and password into a credential string.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.HashMap;

public class AddChargerActivity extends BaseFragmentActivity implements
View.OnClickListener,BatteryChargerAttributes {

	private EditText mEditTextCharger_id,mEditTextCharger_name,mEditTextChargerPassword;
	private ActionBar mActionBar;
	private LinearLayout mLinearLayout;
	private RelativeLayout mAddButton,mFreeSpace,mSeparator;
	private TextView mAddButtonText,mTextViewHeading,mChargerCode;
	private Context mContext;
	private ProgressView mProgressDialog;
	private boolean isActivationActivity,isEdit;
	private final String TAG = "AddChargerActivity";
	private int mDeviceID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActionBarOverlayContent();
		setContentView(R.layout.activity_add_charger);

		getContext();
		isActivationActivity = getIntent().getBooleanExtra(IS_ACTIVATION_ACTIVITY, false);
		isEdit = getIntent().getBooleanExtra(HomeFragment.BUNDLE_KEY, false);
		initComponent();
		// The post-registration flow skips the edit check, so edit mode applies only when the
		// activation flag is false.
		if (isActivationActivity) {

			addAfterRegistration();

		}else {

			addDevice();
		}
	
	}

	/**Initialization for the component when adding charger after registration
	 * 
	 */
	private void addAfterRegistration() {

		setAddProgressDialog();
	}


	/**Initialization for the component when adding charger once user is already logged in
	 * 
	 */
	private void addDevice() {

		if(isEdit){
			
			mChargerCode.setVisibility(View.VISIBLE);
			// In edit mode the id and password inputs are hidden and the charger code is shown as
			// plain text instead.
			mLinearLayout.setVisibility(View.GONE);
			mSeparator.setVisibility(View.GONE);
			setInEditMode();
			setEditProgressDialog();
		}else {
			
			setAddProgressDialog();
		}
	}

	/** Init progress dialog for add charger
	 * 
	 */
	private void setAddProgressDialog() {
		mProgressDialog = new ProgressView(this, getString(R.string.add_message));
	}


	/** Init progress dialog for edit charger.
	 * 
	 */
	private void setEditProgressDialog() {

		mProgressDialog = new ProgressView(this, getString(R.string.edit_message));

	}


	private void initComponent() {

		mLinearLayout = findViewById(R.id.add_charger_layout);
		mTextViewHeading = findViewById(R.id.add_charger_heading);

		mEditTextCharger_id = mLinearLayout.findViewById(R.id.chargerid);
		mEditTextChargerPassword = mLinearLayout.findViewById(R.id.chargerpassword);
		mEditTextCharger_name = findViewById(R.id.charger_name);
		mChargerCode = findViewById(R.id.add_charger_code);
		mSeparator = findViewById(R.id.seperator);
		mFreeSpace = findViewById(R.id.add_charger_free_space);
		mFreeSpace.setOnClickListener(this);
		setPasswordFieldTransformation(mEditTextChargerPassword);

		configureCustomRoundedButton();
		settingActionBar();
	}

	private void getContext() {
		mContext = this;
	}


	private void setInEditMode() {
		mTextViewHeading.setText(getString(R.string.edit_charger_heading));
		mEditTextCharger_id.setText(getIntent().getStringExtra(HomeFragment.DEVICE_CODE_NAME));
		mChargerCode.setText(getIntent().getStringExtra(HomeFragment.DEVICE_CODE_NAME));
		// Removing the key listener keeps the id text but stops the user from editing it.
		mEditTextCharger_id.setKeyListener(null);
		mEditTextCharger_name.setText(getIntent().getStringExtra(HomeFragment.DEVICE_NAME));
	}

	private void settingActionBar() {


		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);   
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


		View customActionBarView = View.inflate(mContext, R.layout.activity_title_white, null);

		ImageView menuImageView = customActionBarView.findViewById(R.id.imageViewMenu);
		ImageView settingsImageView = customActionBarView.findViewById(R.id.imageViewSetting);
		setMenuImageView(menuImageView);
		settingsImageView.setVisibility(View.INVISIBLE);
		menuImageView.setOnClickListener(this);
		settingsImageView.setOnClickListener(this);

		mActionBar.setCustomView(customActionBarView);

	}

	/**
	 * Shows a back icon in the post-registration flow and the dark home icon otherwise.
	 */
	private void setMenuImageView(ImageView menuImageView) {

		if(isActivationActivity){

			menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));

		}else{

			menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_dark));
		}
	}

	private void configureCustomRoundedButton() {

		mAddButton = findViewById(R.id.add_charger);
		mAddButtonText = mAddButton.findViewById(R.id.button_name);

		// The label depends on isEdit, so that flag must already be read when this runs.
		if(isEdit){

			mAddButtonText.setText(getString(R.string.edit_charger_button));
		} else {
			mAddButtonText.setText(getString(R.string.add_charger_button_text));
		}

		mAddButton.setOnClickListener(this);
	}


	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.add_charger:

			BatteryChargerErrorCallback.createErrorCallback(this).setDialogVisible(false);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard, using the name field's window token, before the input is
			// validated.
			imm.hideSoftInputFromWindow(mEditTextCharger_name.getWindowToken(), 0);

			// The id is checked first; the password is required only when adding, because in edit
			// mode its field is hidden.
			if(BatteryChargerUtility.isEmpty(mEditTextCharger_id)){

				mEditTextCharger_id.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_charger_id));

			}else if (BatteryChargerUtility.isEmpty(mEditTextChargerPassword) && !isEdit){

				mEditTextChargerPassword.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_charger_password));

			}else{

				mProgressDialog.show();

				if(isEdit) {
			
					// The device id defaults to 0 when the intent has no HomeFragment.DEVICE_ID
					// extra.
					updateTheScreenNameToCloud(getIntent().getIntExtra(HomeFragment.DEVICE_ID, 0), mEditTextCharger_name.getText().toString());
				}else{

					addChargerToAccount(mEditTextCharger_id.getText().toString(), mEditTextChargerPassword.getText().toString());
				}

			}
			break;

		case R.id.imageViewMenu:

			if(isActivationActivity){

				finish();
			} else {

				finish();
			}
			break;

		case R.id.add_charger_free_space:

			hideKeyboard();
			break;

		default:
			break;
		}
	}

	private void addChargerToAccount(String mChargerCode, String mPassword) {


		// Joins the code and password with a hyphen; for example, code "AB12" and password "pw"
		// give "AB12-pw".
		String mCredentialsCapitalized = String.format("%s-%s", mChargerCode, mPassword);

	}

	private void updateTheScreenNameToCloud(int mParentResourceID, String mDeviceName) {

		HashMap<String, String> lRequestValues = new HashMap<String, String>();

		if(isEdit){

			// A null or empty name falls back to the app_name string, so the request never carries
			// a blank ChargerName.
			if(mDeviceName == null || mDeviceName.equalsIgnoreCase("")) {
		
				lRequestValues.put("ChargerName", getString(R.string.app_name));
			} else {
			
				lRequestValues.put("ChargerName", mDeviceName);
			}

		}else{
			
			if(mDeviceName == null || mDeviceName.equalsIgnoreCase("")) {
		
				lRequestValues.put("ChargerName", getString(R.string.app_name));
			} else {
			
				lRequestValues.put("ChargerName", mDeviceName);
			}
			// Only the add branch sets the claim status, using the mDeviceID field rather than the
			// parameter.
			setDeviceClaimStatus(mDeviceID);
		}
	}



	private void setDeviceClaimStatus(int mDeviceID) {


		HashMap<String, String> lRequestValues = new HashMap<String, String>();

		// The claim status is stored as the string "1".
		lRequestValues.put("SetDeviceClaimStatus", String.valueOf(1));
	}

	private void launchStartGuide() {

		Bundle bundle = new Bundle();
		// Passes mDeviceID to StartGuideActivity under the DEVICE_ID key.
		bundle.putInt(DEVICE_ID, mDeviceID);

		launchActivity(this, StartGuideActivity.class, true, bundle);

	}

	private void launchHomeScreen() {

		// Sets the static field shared with HomeScreenActivity to -1 before closing.
		HomeScreenActivity.mDeviceCase = -1;
		finish();
	}


}
