/*
 * Collects an email address and asks the server to send a password-reset link. A prefilled address
 * may arrive in the "email" intent extra. The reset button validates the field, shows a progress
 * view, and starts PasswordResetRequesterTask, which calls PasswordResetRequester off the UI
 * thread. When the task completes it closes the progress view and shows either a success dialog,
 * whose button closes the screen, or a server-error dialog that leaves the screen open for another
 * try. Tapping the blank area hides the keyboard, and the back arrow finishes the activity.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.PasswordResetRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.Locale;

public class ForgotPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText mEmailAddress;
	private LinearLayout mForgotPasswordFreeSpace;
	private ImageView backBtn;
	private RelativeLayout mRestoreButton;
	
	/**
	 * Created once in referencingComponent and reused for every request.
	 */
	private ProgressView mProgressDialog;

	/**
	 * Holds only the address passed in through the intent; the address actually sent is reread
	 * from the field at send time.
	 */
	private String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		hideActionBar();
		referencingComponent(); 
	}  

	private void referencingComponent() {
		mEmailAddress = findViewById(R.id.emailaddress);		
		mForgotPasswordFreeSpace = findViewById(R.id.forgro_password_freespace);
		backBtn = findViewById(R.id.back_btn);
		mProgressDialog = new ProgressView(this, getString(R.string.forgot_password_dialog_msg));
		
		configureCustomRoundedButton();

		setComponentListener();
		
		Intent data_intent = getIntent();
		mEmail = data_intent.getStringExtra("email");
		
		// A missing or empty extra leaves the field blank; otherwise the trimmed address is shown.
		if (mEmail != null && mEmail.length() > 0) {
			mEmailAddress.setText(mEmail.trim());
		}
		
		TextView header = findViewById(R.id.heading);
		header.setTypeface(getTypeFace());
	}
	
	public Typeface getTypeFace() {
    	// Loads the font from assets on every call, and createFromAsset throws if the asset file
    	// is missing.
    	return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }
	
	private void setComponentListener()
	{
		mForgotPasswordFreeSpace.setOnClickListener(this);
		backBtn.setOnClickListener(this);  
	}

	private String getEmailAddress() {
		// Lowercases with the English locale so that the case mapping does not vary with the
		// device locale, then trims; for example, " AbC " becomes "abc".
		return mEmailAddress.getText().toString().toLowerCase(Locale.ENGLISH).trim();
	}

	private void configureCustomRoundedButton() {

		mRestoreButton = findViewById(R.id.forgot_password_button);
		// The label lives inside the rounded-button layout, so it is looked up from that container
		// rather than from the activity.
		TextView mGetLink = mRestoreButton.findViewById(R.id.button_name);
		mGetLink.setText(getString(R.string.forgot_password_button_text));

		mRestoreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		int viewId = view.getId();
		switch(viewId)
		{
		// Taps on the empty area only dismiss the keyboard.
		case R.id.forgro_password_freespace:
			hideKeyboard();
			break;
			
        case R.id.back_btn:
        	finish();
        	break;   
		case R.id.forgot_password_button:
			hideKeyboard();

			// Check for a valid email address.
			if (TextUtils.isEmpty(getEmailAddress())) {
				mEmailAddress.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address));
				return;
			} else if (!BatteryChargerUtility.isValid(getEmailAddress())) {
				mEmailAddress.requestFocus();
				BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address_format));
				return;
			}

			// If we get here, the email address is good, so show a progress
			// spinner and request the password reset in the background.
			mProgressDialog.show();
			mPasswordResetRequesterTask = new PasswordResetRequesterTask(getEmailAddress());
			// A single null Void fills the varargs parameter; the address travels through the
			// task's constructor, not through these params.
			mPasswordResetRequesterTask.execute((Void) null);      

			break;
		}           
	}
	
	

	private void showWebSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(intent);
	}

	/**
	 * Represents an asynchronous task used to request a password reset from the server
	 */
	public class PasswordResetRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private final String mEmail;

		PasswordResetRequesterTask(String email) {
			this.mEmail = email;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs on a background thread, so the network request does not block the UI.
			PasswordResetRequester requester = new PasswordResetRequester(getApplicationContext());
			// The result stays at -1 if sendPasswordResetRequest throws
			// InvalidAuthCredentialsException, because the exception is caught and ignored, so
			// that case reports failure.
			int result = -1;
			
			try {
				result = requester.sendPasswordResetRequest(this.mEmail);
			} catch (InvalidAuthCredentialsException ex) {
				
			}

			boolean success = false;

			// Only a return code of 0 counts as success; any other code, such as -1, leads to the
			// server-error dialog.
			if (0 == result) {
				success = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			// Runs on the UI thread, where the field is cleared and the progress view closed
			// before either dialog appears.
			mPasswordResetRequesterTask = null;
			mProgressDialog.cancel();

			if (success) {

				alertUserThatHeMustClickEmailLink();

			} else {

				alertUserThatServerCouldntBeReached();
			}
		}

		@Override
		protected void onCancelled() {

			// A cancelled task only closes the progress view and shows no dialog.
			mPasswordResetRequesterTask = null;
			mProgressDialog.cancel();
		}
	}

	/**
	 * Refers to the running task from the button press until completion or cancellation, and is
	 * null otherwise.
	 */
	private PasswordResetRequesterTask mPasswordResetRequesterTask = null;

	/**
	 * Pops up an alert dialog telling the user to click the link in the e-mail
	 * he received to finish resetting his password. Dismissing it closes this
	 * screen.
	 */
	public void alertUserThatHeMustClickEmailLink() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("Password Reset Request Succeeded")
				.setMessage(
						"Please click the confirmation link in the e-mail you should have "
								+ "received to finish resetting your password.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Pops up an alert dialog to let the user know there was a problem
	 * contacting the server.
	 */
	public void alertUserThatServerCouldntBeReached() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("Server Error")
				.setMessage("Cannot contact server. Please try again later.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					// Dismissing only closes the dialog, so the screen stays open with the entered
					// address for a retry.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
