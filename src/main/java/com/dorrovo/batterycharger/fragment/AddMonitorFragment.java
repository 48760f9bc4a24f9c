/*
 * Collects a charger's ID, password and name, and either registers a new monitor with the account
 * or renames an existing one, depending on a boolean in the fragment arguments. createView reads
 * that flag once. In edit mode it fills the fields from the arguments and hides the ID and
 * password block. It also picks the progress message and the button label. The button validates
 * input, shows the progress view and starts one of two AsyncTasks, which read their request data
 * from fragment fields set just before. Each task's onPostExecute hides the progress and shows a
 * success or error dialog. OK on success returns to the home fragment and asks the host activity
 * to fetch devices again.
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

public class AddMonitorFragment extends BaseFragment implements View.OnClickListener, BatteryChargerAttributes {
    private String TAG = AddMonitorFragment.class.getSimpleName();
    /**
     * Set in onAttach by casting the host activity, so any host must implement ISwitchFragment or
     * attaching throws ClassCastException.
     */
    public ISwitchFragment iSwitchFragment;
    /**
     * Fixed in createView and then read by the view setup, the validation, the button label, the
     * success text and the choice of request.
     */
    boolean isEdit;
    private Context mContext;
    private Activity mActivity;
    private View view;
    private RelativeLayout mAddButton;
    private LinearLayout mLinearLayout;
    private TextView mAddButtonText,mChargerCode;
    private TextView mTextViewHeading;
    private EditText mEditTextCharger_id, mEditTextCharger_name, mEditTextChargerPassword;
    private ImageView mWebButton;
    private RelativeLayout mFreeSpace,mSeparator;
    private ProgressView mProgressDialog;
    private RegisterChargerRequesterTask mRegisterChargerRequesterTask;
    private EditChargerRequesterTask mEditChargerRequesterTask;
    private int mDeviceID;
    /**
     * mChargerNameToChangeTo is assigned by updateTheScreenNameToCloud just before the edit task
     * starts, and the task reads it on its background thread.
     */
    private String mEditDeviceName, mEditDeviceTLId, mEditDeviceMac,mEditDeviceSerialNumber, mChargerNameToChangeTo,mEditTypeId;
    /**
     * Trimmed copies of the form input, written by addChargerToAccount before the register task is
     * executed and read inside that task.
     */
    private String mChargerID,mChargerPassword,mChargerName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity doubles as the context for the progress view, the dialogs and the
        // requesters, and switchToHomeScreen later casts it to HomeScreenActivity.
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        iSwitchFragment = (ISwitchFragment) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_add_monitor, container, false);
        createView(view);
        return view;
    }

    private void createView(View view) {

        mLinearLayout = view.findViewById(R.id.add_charger_layout);
        mTextViewHeading = view.findViewById(R.id.add_charger_heading);
        // The ID and password fields live inside mLinearLayout, the block that edit mode hides, so
        // hiding it removes both inputs at once.
        mEditTextCharger_id = mLinearLayout.findViewById(R.id.chargerid);
        mEditTextChargerPassword = mLinearLayout.findViewById(R.id.chargerpassword);
        mEditTextCharger_name = view.findViewById(R.id.charger_name);
        mChargerCode = view.findViewById(R.id.add_charger_code);
        mSeparator = view.findViewById(R.id.seperator);
        mWebButton = view.findViewById(R.id.learn_more_image);
        mWebButton.setOnClickListener(this);
        mFreeSpace = view.findViewById(R.id.add_charger_free_space);
        mFreeSpace.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments, or without the key, the screen stays in add mode.
        isEdit = false;
        if (bundle != null) {
            isEdit = bundle.getBoolean(HomeFragment.BUNDLE_KEY, false);
        }
        if (isEdit) {
            mChargerCode.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
            // Runs after every field has been looked up, because it writes the argument values
            // into those views.
            setInEditMode();
            mProgressDialog = new ProgressView(mContext, getString(R.string.edit_monitor_message));
        } else {
            mProgressDialog = new ProgressView(mContext, getString(R.string.add_monitor_message));
        }

        configureCustomRoundedButton();

        // Same id as mTextViewHeading, so the typeface lands on the heading whose text edit mode
        // replaces.
        TextView add_charger = view.findViewById(R.id.add_charger_heading);
        add_charger.setTypeface(getTypeFace());

    }

    public Typeface getTypeFace() {
        // The font is loaded from the app assets again on each call.
        return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    /**
     * set data for editing the existing Charger
     */
    private void setInEditMode() {
        mTextViewHeading.setText("EDIT MONITOR");
        // getArguments is non-null here, since isEdit can only be true when a bundle was supplied;
        // keys that are absent yield null strings.
        mEditDeviceName = getArguments().getString(HomeFragment.DEVICE_NAME);
        mEditDeviceTLId = getArguments().getString(HomeFragment.DEVICE_ID);
        mEditDeviceMac = getArguments().getString(HomeFragment.DEVICE_CODE_NAME);
        mEditDeviceSerialNumber = getArguments().getString(HomeFragment.DEVICE_SERIAL_NUMBER);
        mEditTypeId = getArguments().getString(HomeFragment.TYPE_ID);

        mEditTextCharger_id.setText(mEditDeviceTLId);
        mChargerCode.setText(mEditDeviceSerialNumber);
        mEditTextCharger_name.setText(mEditDeviceName);
        // Removing the key listener keeps the ID visible but stops it from being typed into, so
        // the device being edited cannot change.
        mEditTextCharger_id.setKeyListener(null);
    }

    private void configureCustomRoundedButton() {
        mAddButton = view.findViewById(R.id.add_charger);
        mAddButtonText = mAddButton.findViewById(R.id.button_name);

        if (isEdit) {
            mAddButtonText.setText(getString(R.string.edit_charger_button));
        } else {
            mAddButtonText.setText(getString(R.string.add_monitor_button_text));
        }

        mAddButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_charger:
                BatteryChargerErrorCallback errorCallback = BatteryChargerErrorCallback.createErrorCallback(getActivity());
                errorCallback.setDialogVisible(false);
                hideKeyboard();
                // The ID is checked first. The password is only required when adding, because edit
                // mode hides that field and sends no password.
                if (BatteryChargerUtility.isEmpty(mEditTextCharger_id)) {
                    mEditTextCharger_id.requestFocus();
                    BatteryChargerUtility.showToast(mContext, getString(R.string.empty_monitor_id));
                    return;
                }
                if (BatteryChargerUtility.isEmpty(mEditTextChargerPassword) && !isEdit) {
                    mEditTextChargerPassword.requestFocus();
                    BatteryChargerUtility.showToast(getActivity(), getString(R.string.empty_monitor_password));
                    return;
                }
                // The progress view opened here is dismissed by the task's onPostExecute, or by
                // addChargerToAccount when the ID prefix check fails.
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }

                if (isEdit) {
                    // Reads an int extra from the hosting activity's intent, 0 when absent; the
                    // rename task itself sends mEditDeviceTLId, mChargerNameToChangeTo and
                    // mEditTypeId.
                    Intent activityIntent = getActivity().getIntent();
                    int deviceID = activityIntent.getIntExtra(HomeFragment.DEVICE_ID, 0);
                    updateTheScreenNameToCloud(deviceID, mEditTextCharger_name.getText().toString());
                } else {
                    addChargerToAccount(
                            mEditTextCharger_id.getText().toString(),
                            mEditTextChargerPassword.getText().toString(), mEditTextCharger_name.getText().toString());
                }
                break;
            // Tapping the blank area only dismisses the keyboard.
            case R.id.add_charger_free_space:
                hideKeyboard();
                break;
            case R.id.learn_more_image:
                showWebSite();
                break;

        }

    }

    private void showWebSite() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the URL from a string resource with ACTION_VIEW, leaving the choice of app to the
        // system.
        i.setData(Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(i);
    }


    private void hideKeyboard() {
        // Each field's window token is passed, so the keyboard closes whichever field had focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextCharger_name.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditTextCharger_id.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEditTextChargerPassword.getWindowToken(), 0);
    }


    private void addChargerToAccount(String mCharger_id, String chargerPassword, String charger_name) {
        // Trimming first lets input like " SC20..." pass the prefix test and reach the server
        // without spaces.
        mChargerID = mCharger_id.trim();
        mChargerPassword = chargerPassword.trim();
        mChargerName = charger_name.trim();

        // Only IDs starting with SC20, SC21 or SC30 proceed. For example, "SC21-0042" passes,
        // while "sc21-0042" fails because startsWith is case-sensitive. A failure shows the error
        // dialog, hides the progress view and sends no request.
        if (!mChargerID.startsWith("SC20") && !mChargerID.startsWith("SC21") && !mChargerID.startsWith("SC30")) {
            showErrorAlert("Invalid device ID or password");
            if(mProgressDialog!=null)
                mProgressDialog.hide();
            return;
        }
        mRegisterChargerRequesterTask = new RegisterChargerRequesterTask(mContext);
        // The task reads mChargerID, mChargerPassword and mChargerName from the fragment, so they
        // must be assigned above before this call.
        mRegisterChargerRequesterTask.execute((Void) null);
    }

    private void updateTheScreenNameToCloud(int deviceID, String newname) {
        String defaultname = "Battery monitor";
        // An empty name becomes "Battery monitor". A name of only spaces is kept as it is, because
        // nothing here trims it.
        if (newname == null || newname.equalsIgnoreCase("")) {
            newname = defaultname;
        }
        mChargerNameToChangeTo = newname;
        mEditChargerRequesterTask = new EditChargerRequesterTask(mContext);
        mEditChargerRequesterTask.execute((Void) null);
    }


    private void launchStartGuide() {
        Bundle bundle = new Bundle();
        // The start guide receives mDeviceID under the DEVICE_ID key in its bundle.
        bundle.putInt(DEVICE_ID, mDeviceID);
        BatteryChargerApplication.launchActivity((HomeScreenActivity) mActivity, StartGuideActivity.class, true, bundle);
    }

    private void launchHomeScreen() {
        ((HomeScreenActivity) mActivity).setDeviceCase(2);
        switchToHomeScreen();

    }

    public void switchToHomeScreen() {
        // Swaps in the home fragment, resets the host's device case to -1 and asks the host to
        // fetch devices again; the casts need the host to be a HomeScreenActivity.
        iSwitchFragment.switchFragment(); //Switch to home fragment
        ((HomeScreenActivity) mContext).setDeviceCase(-1);
        ((HomeScreenActivity) mContext).invokeFetchRequest();
    }

    private void clearAllField() {
        mEditTextCharger_id.setText("");
        mEditTextCharger_name.setText("");
        mEditTextChargerPassword.setText("");

    }

    private void showSuccessAlert() {
        TextView tv = new TextView(getActivity());
        // The text depends on the mode: a rename gets its own wording, while a registration just
        // says success.
        if (isEdit) {
            tv.setText("Successfully edited monitor");
        } else {
            tv.setText("Success!");
        }
        // getDimension already converts to pixels, which is why the text size is applied with
        // COMPLEX_UNIT_PX instead of sp.
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so OK is the only way out, and OK is what returns to the home screen.
        builder.setCancelable(false);
        builder.setView(tv);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switchToHomeScreen();
            }
        });
        builder.show();
    }

    private void showErrorAlert(String message) {
        // The prefix always shows, and the detail is appended only when non-empty; for example, a
        // null message gives just "Cannot register device" and a line break.
        String msg = "Cannot register device\n";
        if(message!=null && message.length() > 0) {
            msg += message;
        }
        TextView tv = new TextView(getActivity());
        tv.setText(msg);
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setView(tv);
        // The empty listener only closes the dialog and leaves the form filled in, so the user can
        // correct it and try again.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * A request still running when the screen goes is cancelled, so its result builds no dialog on
     * a detached fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task sets its field to null when it finishes or is cancelled, so only a task still
        // in flight is cancelled here.
        if (mRegisterChargerRequesterTask != null) {
            mRegisterChargerRequesterTask.cancel(true);
        }
        if (mEditChargerRequesterTask != null) {
            mEditChargerRequesterTask.cancel(true);
        }
    }

    /**
     * Inner, non-static class, so it reads the fragment's edit fields and shows the fragment's
     * dialogs when it completes.
     */
    public class EditChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {
        public String mErrorResponseMessage;
        private Context mTaskContext;

        EditChargerRequesterTask(Context templateContext) {
            mTaskContext = templateContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int responseCode;
            boolean status;
            mErrorResponseMessage = null;
            EditChargerRequester editChargerRequester = new EditChargerRequester(mTaskContext);
            // Starts at -1 so that an exception leaves a failure code behind.
            responseCode = -1;
            try {
                // Only code 0 counts as success; InvalidAuthCredentialsException is mapped to -1,
                // and so to failure.
                responseCode = editChargerRequester.requestDeviceRename( mEditDeviceTLId, mChargerNameToChangeTo, mEditTypeId);
            } catch (InvalidAuthCredentialsException e) {
                responseCode = -1;
            }
            if (responseCode == 0) {
                status = true;
            } else {
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The fragment's dialog is used here, and onPostExecute runs on the UI thread. The
            // message is this task's own, since a later task may have replaced the outer field.
            mProgressDialog.dismiss();
            // Both dismiss and cancel are called on the progress view before the result dialog
            // appears.
            mProgressDialog.cancel();

            if (isSuccess) {
                showSuccessAlert();
            } else {
                showErrorAlert(mErrorResponseMessage);
            }
            // Clearing the reference tells onDestroy there is nothing left to cancel.
            mEditChargerRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so neither
            // dialog is shown.
            mEditChargerRequesterTask = null;
        }
    }


    /**
     * Inner class that sends the trimmed ID, password and name from the fragment fields and
     * reports the result through the fragment's dialogs.
     */
    public class RegisterChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {
        public String mErrorResponseMessage;
        private Context mTaskContext;

        RegisterChargerRequesterTask(Context templateContext) {
            mTaskContext = templateContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int responseCode;
            boolean status;
            mErrorResponseMessage = null;
            RegisterChargerRequester registerChargerRequester = new RegisterChargerRequester(mTaskContext);
            responseCode = -1;
            try {
                // Code 0 means registered. Any other code, or an InvalidAuthCredentialsException
                // mapped to -1, is reported as a failure.
                responseCode = registerChargerRequester.requestRegisterCharger(mChargerID,mChargerPassword,mChargerName);
            } catch (InvalidAuthCredentialsException e) {
                responseCode = -1;
            }
            if (responseCode == 0) {
                status = true;
            } else {
                status = false;
                // On failure the requester's own message is kept and later appended under the
                // fixed heading in the error dialog.
                mErrorResponseMessage = registerChargerRequester.mErrorMessage;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // onPostExecute runs on the UI thread, so the progress view and dialogs can be touched
            // directly.
            mProgressDialog.dismiss();
            mProgressDialog.cancel();

            if (isSuccess) {
                showSuccessAlert();
            } else {
                showErrorAlert(mErrorResponseMessage);
            }
            // Clearing the field tells onDestroy the task has already finished.
            mRegisterChargerRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            // Reached instead of onPostExecute after onDestroy cancels the task, so no dialog is
            // built.
            mRegisterChargerRequesterTask = null;
        }
    }

}
