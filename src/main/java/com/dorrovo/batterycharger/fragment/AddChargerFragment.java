/*
 * A form that either registers a new charger or renames an existing one, chosen by a boolean in
 * the fragment arguments. A click on the add button checks the fields and shows a progress view.
 * It then starts one of two AsyncTasks, which call a REST requester off the UI thread. Their
 * onPostExecute dismisses the progress view and shows a success or error dialog, and OK on the
 * success dialog returns to the home screen through the host activity. Edit mode copies the device
 * fields from the arguments in createView, and the edit task later reads those copies, so
 * createView must run before any click.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.StartGuideActivity;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.rest.EditChargerRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.RegisterChargerRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

public class AddChargerFragment extends BaseFragment implements View.OnClickListener, BatteryChargerAttributes {

	private String TAG = "AddChargerFragment";
	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * ISwitchFragment fails there with a ClassCastException.
	 */
	public ISwitchFragment iSwitchFragment;
	private EditText mEditTextChargerPassword;

	private EditText mEditTextCharger_name;

	private EditText mEditTextCharger_id;
	private ProgressView mProgressDialog;

	private ImageView mWebButton;

	private Context mContext;

	private Activity mActivity;

	/**
	 * False unless the arguments carry true under HomeFragment.BUNDLE_KEY. It decides the heading,
	 * which fields are hidden, the button text, whether a password is required and which task
	 * runs.
	 */
	boolean isEdit;

	private RegisterChargerRequesterTask mRegisterChargerRequesterTask;
	private EditChargerRequesterTask mEditChargerRequesterTask;

	/**
	 * Trimmed copies of the inputs taken at the registration attempt, read by
	 * RegisterChargerRequesterTask on its background thread.
	 */
	private String mChargerID;
	private String mChargerPassword;
	private String mChargerName;
	/**
	 * Filled from the arguments only in edit mode, and read by the edit task.
	 */
	private String mEditDeviceName;
	private String mEditDeviceTLId;
	private String mEditDeviceMac;
	private String mEditTypeId;
	private String mEditDeviceSerialNumber;
	/**
	 * Name sent by the edit task, with "Battery charger" substituted for a null or empty input.
	 */
	private String mChargerNameToChangeTo;

	private int mDeviceID;

	private TextView mAddButtonText;
	private RelativeLayout mAddButton;
	private RelativeLayout mSeparator;
	private RelativeLayout mFreeSpace;
	private TextView mTextViewHeading;
	private TextView mChargerCode;
	private LinearLayout mLinearLayout;

	/**
	 * Kept so that configureCustomRoundedButton can look up the button after onCreateView has
	 * passed the view to createView.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity; later used for the progress view, the dialogs and, in
		// switchToHomeScreen, cast to HomeScreenActivity.
		mContext = getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		this.iSwitchFragment = (ISwitchFragment) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.activity_add_charger, container, false);
		createView(view);
		
		return view;
	}
	private void createView(View view){

		mLinearLayout = view
				.findViewById(R.id.add_charger_layout);
		mTextViewHeading = view.findViewById(R.id.add_charger_heading);
		// The id and password fields are looked up inside mLinearLayout so that hiding that layout
		// in edit mode hides both at once.
		mEditTextCharger_id = mLinearLayout
				.findViewById(R.id.chargerid);
		mEditTextChargerPassword = mLinearLayout
				.findViewById(R.id.chargerpassword);

		mEditTextCharger_name = view
				.findViewById(R.id.charger_name);
		mChargerCode = view.findViewById(R.id.add_charger_code);
		mSeparator = view.findViewById(R.id.seperator);
		
		mWebButton = view.findViewById(R.id.learn_more_image);
		mWebButton.setOnClickListener(this);
		mFreeSpace = view.findViewById(R.id.add_charger_free_space);
		mFreeSpace.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		isEdit = false;
		// A missing bundle or a missing key leaves the screen in add mode.
		if (bundle != null)
			isEdit = bundle.getBoolean(HomeFragment.BUNDLE_KEY, false);

		// Edit mode shows the serial number in mChargerCode and hides the id and password block
		// and the separator.
		if (isEdit) {
			mChargerCode.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			mSeparator.setVisibility(View.GONE);
			setInEditMode();
			mProgressDialog = new ProgressView(mContext,
					getString(R.string.edit_message));
		} else {
			mProgressDialog = new ProgressView(mContext,
					getString(R.string.add_message));
		}

		// Must come after isEdit is set, because the button text depends on it.
		configureCustomRoundedButton();
		TextView mHeading = view.findViewById(R.id.add_charger_heading);
		mHeading.setTypeface(getTypeFace());
	}
	
	public Typeface getTypeFace(){
		// Each call builds a new Typeface from the asset file.
		return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
	}

	/**
	 * Calls getArguments() without a null check; this holds because isEdit can only be true when
	 * the bundle was non-null.
	 */
	private void setInEditMode() {
		mTextViewHeading.setText("EDIT CHARGER");
		mEditDeviceName = getArguments().getString(HomeFragment.DEVICE_NAME);
		mEditDeviceTLId = getArguments().getString(HomeFragment.DEVICE_ID);
		mEditDeviceMac = getArguments().getString(
				HomeFragment.DEVICE_CODE_NAME);
		mEditDeviceSerialNumber = getArguments().getString(
				HomeFragment.DEVICE_SERIAL_NUMBER);
		mEditTypeId = getArguments().getString(HomeFragment.TYPE_ID);

		mEditTextCharger_id.setText(mEditDeviceTLId);
		mChargerCode.setText(mEditDeviceSerialNumber);
		mEditTextCharger_name.setText(mEditDeviceName);
		// Removing the key listener makes the id field read-only, so the id shown stays the one
		// the edit request sends.
		mEditTextCharger_id.setKeyListener(null);
	}

	private void configureCustomRoundedButton() {
		mAddButton = view.findViewById(R.id.add_charger);
		mAddButtonText = mAddButton
				.findViewById(R.id.button_name);
		if (isEdit)
			mAddButtonText.setText(getString(R.string.edit_charger_button));
		else
			mAddButtonText
					.setText(getString(R.string.add_charger_button_text));

		mAddButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_charger:

			BatteryChargerErrorCallback
					.createErrorCallback(getActivity())
					.setDialogVisible(false);
			hideKeyboard();
			// The checks run in order: id first, then the password only in add mode. The first
			// failure focuses that field, shows a toast and starts no request.
			if (BatteryChargerUtility.isEmpty(mEditTextCharger_id)) {
				mEditTextCharger_id.requestFocus();
				BatteryChargerUtility.showToast(mContext, getString(R.string.empty_charger_id));
			} else if (BatteryChargerUtility.isEmpty(mEditTextChargerPassword) && !isEdit) {
				mEditTextChargerPassword.requestFocus();
				BatteryChargerUtility.showToast(getActivity(),
						getString(R.string.empty_charger_password));
			} else {

				// The progress view is shown before either request. It is dismissed in
				// onPostExecute, or hidden directly when the id prefix check fails.
				if (mProgressDialog != null)
					mProgressDialog.show();
				// The edit request sends the new name from the name field together with
				// mEditDeviceTLId and mEditTypeId read from the arguments.
				if (isEdit)
					updateTheScreenNameToCloud(
							getActivity().getIntent().getIntExtra(
									HomeFragment.DEVICE_ID, 0),
							mEditTextCharger_name.getText().toString());
				else {
					addChargerToAccount(mEditTextCharger_id.getText()
							.toString(), mEditTextChargerPassword.getText()
							.toString(), mEditTextCharger_name.getText()
							.toString());
				}

			}

			break;
			
		case R.id.add_charger_free_space:
			hideKeyboard();
			break;
		case R.id.learn_more_image:
			showWebSite();
			break;
		default:
			break;
		}
	}
	
	private void showWebSite() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
		startActivity(browserIntent);
	}

	/**
	 * Hides the keyboard for each of the three fields' window tokens, so it closes whichever field
	 * held focus.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				mEditTextCharger_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditTextCharger_id.getWindowToken(),
				0);
		imm.hideSoftInputFromWindow(
				mEditTextChargerPassword.getWindowToken(), 0);
	}

	private void addChargerToAccount(String deviceID,
			String devicePassword, String chargerName) {

		/* Store values at the time of the registration attempt. */
		mChargerID = deviceID.trim();
		mChargerPassword = devicePassword.trim();
		mChargerName = chargerName.trim();		

		// The trimmed id must start with SC20, SC21 or SC30, and startsWith is case-sensitive. For
		// example, "SC21-0042" passes, while "sc21-0042" shows "Cannot register device\nInvalid
		// device ID or password" and makes no network call.
		if (!(mChargerID.startsWith("SC20") || mChargerID.startsWith("SC21") || mChargerID
				.startsWith("SC30"))) {
			showErrorAlert("Invalid device ID or password");
			if (mProgressDialog != null) {
				mProgressDialog.hide();
			}
			return;

		} else {
			mRegisterChargerRequesterTask = new RegisterChargerRequesterTask(
					mContext);
			// A new task object is created for each attempt, because an AsyncTask instance can
			// only be executed once.
			mRegisterChargerRequesterTask.execute((Void) null);
		}

	}
	
	private void updateTheScreenNameToCloud(int deviceID, String changeTo) {
		mChargerNameToChangeTo = changeTo;
		// Only null and "" are replaced: "" becomes "Battery charger", but a name of spaces is
		// sent as typed because it is not trimmed.
		if (changeTo == null || changeTo.equalsIgnoreCase("") )
			mChargerNameToChangeTo = "Battery charger";

		mEditChargerRequesterTask = new EditChargerRequesterTask(
				mContext);
		mEditChargerRequesterTask.execute((Void) null);
	}

	private void launchStartGuide() {
		Bundle startGuideExtras = new Bundle();
		startGuideExtras.putInt(DEVICE_ID, mDeviceID);

		BatteryChargerApplication.launchActivity(
				((HomeScreenActivity) mActivity),
				StartGuideActivity.class, true, startGuideExtras);
	}

	private void launchHomeScreen() {
		((HomeScreenActivity) mActivity).setDeviceCase(2);
		switchToHomeScreen();
	}
	/**
	 * Asks the host to switch fragments, sets its device case to -1 and then asks it to run its
	 * fetch request.
	 */
	public void switchToHomeScreen() {

		iSwitchFragment.switchFragment();
		((HomeScreenActivity) mContext).setDeviceCase(-1);
		((HomeScreenActivity) mContext).invokeFetchRequest();
	}
	
	/****
	 * Cleaning all field
	 ***/
	private void clearAllField() {
		mEditTextCharger_id.setText("");
		mEditTextCharger_name.setText("");
		mEditTextChargerPassword.setText("");
	}

	/**
	 * Non-cancelable, so the only way out is OK, which calls switchToHomeScreen. The text depends
	 * on isEdit.
	 */
	private void showSuccessAlert() {

		final TextView message = new TextView(getActivity());

		if (isEdit)
			message.setText("Successfully edited charger");
		else
			message.setText("Success!");

		int internalPadding = (int) getResources().getDimension(
				R.dimen.padding_text);
		message.setPadding(internalPadding, internalPadding, internalPadding,
				internalPadding);
		message.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
		// it a second time.
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.dialog_message_text_size));

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setCancelable(false);
		dialog.setView(message);
		dialog.setPositiveButton(getString(R.string.ok),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchToHomeScreen();

					}
				});

		dialog.show();

	}

	private void showErrorAlert(String errorMessage) {

		// Every error message begins with this line, in edit mode too. A null or empty
		// errorMessage leaves only this line.
		String message = "Cannot register device\n";
		if (errorMessage != null && errorMessage.length() > 0) {

			message += errorMessage;
		}
		final TextView errorMessageTextView = new TextView(getActivity());
		errorMessageTextView.setText(message);
		int internalPadding = (int) getResources().getDimension(
				R.dimen.padding_text);
		errorMessageTextView.setPadding(internalPadding, internalPadding,
				internalPadding, internalPadding);
		errorMessageTextView.setGravity(Gravity.CENTER);
		errorMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.dialog_message_text_size));

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setCancelable(false);
		dialog.setView(errorMessageTextView);
		// The OK listener does nothing, so the dialog just closes and the form stays filled for
		// another try.
		dialog.setPositiveButton(getString(R.string.ok),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog.show();

	}

	/**
	 * A request still running when the screen goes is cancelled, so its result builds no dialog on
	 * a detached fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRegisterChargerRequesterTask != null) {
			mRegisterChargerRequesterTask.cancel(true);
		}
		if (mEditChargerRequesterTask != null) {
			mEditChargerRequesterTask.cancel(true);
		}
	}

	/**
	 * Sends the stored id, password and name to RegisterChargerRequester in the background, and
	 * reports the outcome on the UI thread.
	 */
	public class RegisterChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private Context mTaskContext;
		public String mErrorResponseMessage;

		RegisterChargerRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {


			/* Get the registration data */
			mErrorResponseMessage = null;

			/* Setup server requester */
			RegisterChargerRequester requester = new RegisterChargerRequester(
					mTaskContext);
			int registrationStatus = -1;
			try {
				// Only a status of 0 counts as success. If InvalidAuthCredentialsException is
				// thrown, status stays -1 and the attempt is reported as a failure.
				registrationStatus = requester.requestRegisterCharger(
						mChargerID, mChargerPassword, mChargerName);
			} catch (InvalidAuthCredentialsException ace) {
			}
			/* Process the response */
			if (registrationStatus == 0) {
				return true;

			} else {
				// This is read on the background thread and shown in onPostExecute from this
				// task's own field.
				mErrorResponseMessage = requester.mErrorMessage;
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// onPostExecute runs on the UI thread, so it can close the progress view and build
			// dialogs directly.
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			if (success) {
				
				showSuccessAlert();				
			
			} else {
				showErrorAlert(mErrorResponseMessage);

			}
			// Clearing the reference means onDestroy has nothing left to cancel for a task that
			// has already finished.
			mRegisterChargerRequesterTask = null;

		}

		@Override
		protected void onCancelled() {
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this
			// only drops the reference.
			mRegisterChargerRequesterTask = null;

		}

	}
	
	/**
	 * Sends the rename through EditChargerRequester in the background, and reports the outcome on
	 * the UI thread.
	 */
	public class EditChargerRequesterTask extends
			AsyncTask<Void, Void, Boolean> {

		private Context mTaskContext;
		public String mErrorResponseMessage;

		EditChargerRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts at -1 so that a thrown InvalidAuthCredentialsException reaches the failure
			// branch.
			int editDeviceStatus = -1;
			/* Get the registration data */
			mErrorResponseMessage = null;

			/* Setup server requester */
			EditChargerRequester requester = new EditChargerRequester(
					mTaskContext);

			try {
				// mErrorResponseMessage stays null in this task, so a failed rename shows only the
				// first line of showErrorAlert.
				editDeviceStatus = requester.requestDeviceRename(
						mEditDeviceTLId, mChargerNameToChangeTo, mEditTypeId);
			} catch (InvalidAuthCredentialsException ace) {
			}
			/* Process the response */
			if (editDeviceStatus == 0) {
				return true;

			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {

			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			if (success) {
				
				showSuccessAlert();
				

			} else {
				showErrorAlert(mErrorResponseMessage);

			}
			// Cleared for the same reason as in the register task, so onDestroy does not cancel a
			// finished task.
			mEditChargerRequesterTask = null;

		}

		@Override
		protected void onCancelled() {
			mEditChargerRequesterTask = null;

		}

	}

}
