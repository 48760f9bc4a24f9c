/*
 * Asks the user for the activation code sent to the address passed in the intent, and keeps the
 * password passed alongside it. onCreate captures the activity reference, hides the action bar,
 * reads the extras and then builds the views. That order matters because initComponent formats the
 * message with mEmailAddress and builds the progress view with mActivity. Tapping empty space
 * hides the keyboard. The continue button focuses the field and shows a toast when no code was
 * entered; otherwise it hides the keyboard and shows the progress view.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

public class ActivationActivity extends BaseFragmentActivity implements View.OnClickListener{

	private EditText mActivationCode;
	private LinearLayout mRegistrationFreeArea;
	private RelativeLayout mRegistrationButton;
	private TextView mButtonText,mActivationContent;
	Activity mActivity;
	private String mEmailAddress,mPassword;
	private ProgressView mProgressDialog;

	private final String TAG = "ActivationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_activation);
		getContext();
		hideActionBar();
		getIntentData();
		initComponent();
	}

	private void getIntentData() {

		mEmailAddress = getIntent().getStringExtra(EMAIL);
		mPassword = getIntent().getStringExtra(PASSWORD);
	}

	private void initComponent() {

		mRegistrationFreeArea = findViewById(R.id.freeSpace);
		mActivationCode = findViewById(R.id.activation_code);
		mActivationContent = findViewById(R.id.activation_content) ;

		// The address fills the format argument of the activation_message string.
		mActivationContent.setText(getString(R.string.activation_message, mEmailAddress));

		// The progress view is built once here and shown again on each valid tap of the button.
		mProgressDialog = new ProgressView(mActivity, getString(R.string.activation_progress_message));

		mRegistrationFreeArea.setOnClickListener(this);
		configureCustomRoundedButton();
	}

	private void configureCustomRoundedButton() {

		mRegistrationButton = findViewById(R.id.activation_button);
		mButtonText = findViewById(R.id.button_name);
		mButtonText.setText(getString(R.string.continue__));
		mRegistrationButton.setOnClickListener(this);
	}

	private void getContext() {

		mActivity = this;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// A tap on the free area outside the input field closes the soft keyboard.
		case R.id.freeSpace:

			hideKeyboard();
			break;

		case R.id.activation_button:

			if(BatteryChargerUtility.isEmpty(mActivationCode)){

				mActivationCode.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_activation_code));

			}else{

				hideKeyboard();
				mProgressDialog.show();
			}
			break;

		}
	}

}
