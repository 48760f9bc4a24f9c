/*
 * Shows a dialog for editing first name, last name, phone and zip code, pre-filled from the
 * fragment arguments, and sends the edited values to the server on a background task. onCreateView
 * copies the arguments into the m-prefixed string fields, binds the views and fills the text
 * boxes; OK copies the boxes back into those same fields, shows a progress view and starts
 * ProfileUpdateRequesterTask, which reads the fields from its background thread. On success the
 * dialog shows an alert, closes itself and saves the cached user; on failure it shows an error
 * alert.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ProfileUpdateRequester;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

public class ProfileUpdateFragment extends DialogFragment implements View.OnClickListener {

	private ImageView mDismissImageView;

	private EditText mEditTextFirstName;
	private EditText mEditTextLastName;
	private EditText mEditTextPhoneNumber;
	private EditText mEditTextZipCode;

	private View view;
	private Activity mActivity;
	private ProfileUpdateRequesterTask mProfileUpdateRequesterTask;
	private ProgressView mProgressDialog;

	private Context mContext;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mPhone;
	private String mZipcode;
	private TextView mOkTextView;
	/**
	 * Set by the host; it is called from onDismiss with the real dialog and from dismissEditDialog
	 * with null, so an implementation has to accept a null dialog.
	 */
	private DialogInterface.OnDismissListener onDismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (this.onDismissListener != null) {
			this.onDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getContext();
		View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
		// Order matters: the arguments must be read before populateTextFields copies them, and
		// createView must bind the EditTexts before they are filled.
		getCurrentProfileValues();
		createView(view);
        populateTextFields();
		return view;
	}

    private void getCurrentProfileValues() {
        // Needs an arguments Bundle, or getArguments() returns null and this throws; a missing key
        // leaves the field null, which shows as an empty text box.
        mEmail = getArguments().getString("email");
        mFirstName = getArguments().getString("firstName");
        mLastName = getArguments().getString("lastName");
        mPhone = getArguments().getString("phone");
        mZipcode = getArguments().getString("zipcode");
    }

    private void createView(View view) {
        mEditTextFirstName = view.findViewById(R.id.first_name);
        mEditTextLastName = view.findViewById(R.id.last_name);
        mEditTextPhoneNumber = view.findViewById(R.id.phone_number);
        mEditTextZipCode = view.findViewById(R.id.zip_code);
        mDismissImageView = view.findViewById(R.id.dismiss_imageview);
        mDismissImageView.setOnClickListener(this);
        mOkTextView = view.findViewById(R.id.ok_textview);
        mOkTextView.setOnClickListener(this);

        TextView headingTextView = view.findViewById(R.id.heading);
        headingTextView.setTypeface(getTypeFace());
    }

    /**
     * Loads a font from the application's assets on every call; it is used only for the heading.
     */
    public Typeface getTypeFace(){
        AssetManager assetManager = getActivity().getApplicationContext().getAssets();
        return Typeface.createFromAsset(assetManager, "SofiaSans-BoldItalic.ttf");
    }

	private void requestProfileUpdate() {
		// Must run before the task starts, because doInBackground takes no parameters and reads
		// these fields directly.
		getTextFieldValues();
		mProgressDialog = new ProgressView(mContext, "Updating Profile...");
		mProgressDialog.show();
		mProfileUpdateRequesterTask = new ProfileUpdateRequesterTask(mContext);
		mProfileUpdateRequesterTask.execute((Void) null);
	}

    private void populateTextFields() {
        // Called from onCreateView on the main thread, so runOnUiThread runs the block at once and
        // the boxes are filled before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stuff that updates the UI
                Log.d("UI thread", "I am the UI thread");
                mEditTextFirstName.setText(mFirstName);
                mEditTextLastName.setText(mLastName);
                mEditTextPhoneNumber.setText(mPhone);
                mEditTextZipCode.setText(mZipcode);
            }
        });
    }

	private void getTextFieldValues() {
		// Overwrites the values from the arguments with whatever is typed, empty strings included.
		mFirstName = mEditTextFirstName.getText().toString();
		mLastName = mEditTextLastName.getText().toString();
		mPhone=mEditTextPhoneNumber.getText().toString();
		mZipcode = mEditTextZipCode.getText().toString();
	}

	@Override
	public void onClick(View view) {
		// Close hides the keyboard and dismisses without saving; OK hides the keyboard and starts
		// the update; any other id is ignored.
		int id = view.getId();
		if (id == R.id.dismiss_imageview) {
			dismissKeyboard();
			dismissEditDialog();
		} else if (id == R.id.ok_textview) {
			dismissKeyboard();
			requestProfileUpdate();
		}
	}

	private void dismissKeyboard(){
		// Hiding needs a window token, taken from whichever view currently has focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = getActivity().getCurrentFocus();
		//If no view currently has focus, there is no keyboard to hide
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * An update still running when the fragment goes, as when the phone is turned, is cancelled,
	 * so its result builds no alert on a detached fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProfileUpdateRequesterTask != null) {
			mProfileUpdateRequesterTask.cancel(true);
		}
	}

	/**
	 * Inner, non-static class, so it reads the fragment's name, phone and zip fields and its
	 * progress view.
	 */
	public class ProfileUpdateRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private Context mTaskContext;
		public String mErrorResponseMessage;

		ProfileUpdateRequesterTask(Context context) {
			this.mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			mErrorResponseMessage = null;
			boolean result = false;
			ProfileUpdateRequester mProfileUpdateRequester = new ProfileUpdateRequester(mTaskContext);
			// Starts at -1, so if the requester throws InvalidAuthCredentialsException the value
			// stays nonzero and the task reports failure.
			int response = -1;
			try {
				response = mProfileUpdateRequester.requestProfileUpdate(mFirstName,mLastName,mPhone,mZipcode);
			} catch (InvalidAuthCredentialsException e) {
			}

			// Only a response of 0 counts as success; -1 from the caught exception, or any other
			// code, returns false.
			if (response == 0) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// The progress view is closed before either alert is built.
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			if (success) {
				// The dialog is dismissed right after the success alert is shown, which notifies
				// the listener once; the alert's OK button only closes the alert.
				showSuccessAlert();
				dismissEditDialog();

				// Assumes the application object is a BatteryChargerApplication; the cached user's
				// SSO status is cleared and the user is saved through SessionUtils.
				UserDetails user = ((BatteryChargerApplication)mContext.getApplicationContext()).getUserDetails();
				user.setSearsSSOStatus("");
				SessionUtils.getInstance(mContext).storeUser(user);
			} else {
                showErrorAlert("Could not update user profile");
			}
			// Cleared so that onDestroy finds no task to cancel once this one has finished.
			mProfileUpdateRequesterTask = null;
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread after cancel(true); onPostExecute is not called, so no alert
			// is shown.
			mProfileUpdateRequesterTask = null;
		}
	}

	private void showSuccessAlert(){
		// The message goes in a custom TextView so that its padding and text size come from
		// dimension resources.
		TextView authErrorTextView = new TextView(getActivity());
		authErrorTextView.setText("Success\nProfile updated");
		int padding = (int) getResources().getDimension(R.dimen.padding_text);
		authErrorTextView.setPadding(padding, padding, padding, padding);
		authErrorTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// COMPLEX_UNIT_PX because getDimension already returns pixels for the current density.
		authErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		// Not cancelable, so only the OK button closes the alert; its listener adds nothing to the
		// default close.
		alert.setCancelable(false);
		alert.setView(authErrorTextView);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	private void dismissEditDialog(){
		// After dismiss() the listener is also called directly, with null in place of the dialog.
		dismiss();
		if (this.onDismissListener != null) {
			this.onDismissListener.onDismiss(null);
		}
	}

	private void showErrorAlert(String message) {
		String alertMsg;
		// Example: "Could not update user profile" gives "Cannot update profile\nCould not update
		// user profile", while null or "" leaves only the heading and a trailing newline.
		if (message != null && message.length() > 0) {
			alertMsg = "Cannot update profile" + "\n" + message;
		} else {
			alertMsg = "Cannot update profile" + "\n";
		}
		TextView authErrorTextView = new TextView(getActivity());
		authErrorTextView.setText(alertMsg);
		int padding = (int) getResources().getDimension(R.dimen.padding_text);
		authErrorTextView.setPadding(padding, padding, padding, padding);
		authErrorTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		authErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setCancelable(false);
		alert.setView(authErrorTextView);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});
		alert.show();
	}

}
