/*
 * Shows a dialog where the user types the current password, a new one and its confirmation.
 * Pressing OK trims and reads the three fields and checks them locally. Only if every check passes
 * does it start a background task that sends the change. The MD5 of the typed current password
 * must equal mOldPassword, which the constructor copies from ProfileFragment. On the main thread,
 * the task's result shows either a success alert and closes the dialog, or an error alert that
 * leaves the dialog open.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.PasswordChangeRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

/**
 * Dialog Fragment for changing password.
 */
public class PasswordChangeFragment extends DialogFragment implements View.OnClickListener {
    private View view;
    private String mCurrentPassword;
    private String mNewPassword;
    private String mConfirmPassword;
    /**
     * Password hash copied from ProfileFragment at construction; both the current-password check
     * and the request use it.
     */
    private String mOldPassword;
    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private ImageView mDismissImageView;
    private TextView mPasswordRulesTextView;
    private TextView mOkTextView;
    /**
     * The running request, or null when none runs; onDestroy cancels it, and the task clears it
     * when it finishes or is cancelled.
     */
    private PasswordChangeRequesterTask mPasswordChangeRequesterTask;
    private Context mContext;
    private Activity mActivity;
    private ProgressView mProgressDialog;

    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The framework calls this when the dialog closes by any route, Back included; the optional
     * listener gets the real dialog after the base class has done its cleanup.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public PasswordChangeFragment() {
        // Read once here, so a later change to ProfileFragment.mOldPassword does not reach an
        // instance that already exists.
        this.mOldPassword = ProfileFragment.mOldPassword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for building the progress view, the alerts and the request task.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        createView(view);
        return view;
    }

    private void createView(View view) {
        mCurrentPasswordEditText = view.findViewById(R.id.current_password);
        mNewPasswordEditText = view.findViewById(R.id.new_password);
        mConfirmPasswordEditText = view.findViewById(R.id.confirm_password);
        mDismissImageView = view.findViewById(R.id.dismiss_imageview);
        mDismissImageView.setOnClickListener(this);
        mPasswordRulesTextView = view.findViewById(R.id.password_rules_textview);
        mPasswordRulesTextView.setOnClickListener(this);
        mOkTextView = view.findViewById(R.id.ok_textview);
        mOkTextView.setOnClickListener(this);
        // The task's onPostExecute dismisses this view, so it must exist before any request can
        // finish.
        mProgressDialog = new ProgressView(mContext, getString(R.string.add_message));
        TextView header = view.findViewById(R.id.heading);
        header.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace(){
        // Needs the fragment attached, since getActivity() is used; the font is loaded from the
        // app's assets on every call.
        AssetManager am = getActivity().getApplicationContext().getAssets();
        return Typeface.createFromAsset(am, "SofiaSans-BoldItalic.ttf");
    }

    private void requestPasswordChange() {
        getTextFieldValues();
        // Nothing is sent when a check fails; preCheckTextFields has already shown the reason.
        if (preCheckTextFields()) {
            // A new task is made for each press because an AsyncTask instance can be executed only
            // once.
            mPasswordChangeRequesterTask = new PasswordChangeRequesterTask(mContext);
            mPasswordChangeRequesterTask.execute((Void) null);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error alert shows. Example:
     * with new "abc12" and confirm "abc13", if isValidPassword accepts "abc12", the second check
     * fails and the hash comparison is never reached.
     */
    private boolean preCheckTextFields() {
        if (!BatteryChargerUtility.isValidPassword(mNewPassword.trim())) {
            showErrorAlert(getString(R.string.password_rules));
            return false;
        }
        // Exact, case-sensitive comparison of the two values already trimmed in
        // getTextFieldValues.
        if (!mNewPassword.equals(mConfirmPassword)) {
            String message = "New password and confirm is different";
            showErrorAlert(message);
            return false;
        }
        // The typed current password is hashed and compared with the stored hash, so a wrong one
        // is refused without any network call.
        String generatedMD5Pass = PasswordChangeRequester.generateMD5(mCurrentPassword);
        if (!generatedMD5Pass.equals(mOldPassword)){
            String message = "Wrong current password, not same with password that you login";
            showErrorAlert(message);
            return false;
        }
        return true;
    }

    private void getTextFieldValues() {
        // Leading and trailing spaces are dropped from all three fields, so "  pass " and "pass"
        // count as the same input.
        mCurrentPassword = mCurrentPasswordEditText.getText().toString().trim();
        mNewPassword = mNewPasswordEditText.getText().toString().trim();
        mConfirmPassword = mConfirmPasswordEditText.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views wired in createView; the keyboard is hidden before
        // closing the dialog or showing the rules, but not for OK.
        int id = view.getId();
        if (id == R.id.dismiss_imageview) {
            dismissKeyboard();
            dismissEditDialog();
        } else if (id == R.id.password_rules_textview) {
            dismissKeyboard();
            displayPasswordRules();
        } else if (id == R.id.ok_textview) {
            requestPasswordChange();
        }
    }

    private void dismissKeyboard() {
        // Hides the soft keyboard of whichever view in the activity has focus; with no focused
        // view there is nothing to hide.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view =  getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void displayPasswordRules() {
        // Get the FragmentManager
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Create and show the dialog.
        PasswordRulesFragment passwordRulesFragment = new PasswordRulesFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The rules dialog is added as a plain fragment over the activity's content view and put
        // on the back stack, so Back removes it.
        transaction.add(android.R.id.content, passwordRulesFragment).addToBackStack(null).commit();
        // Setting the listener after commit still works, because commit only schedules the
        // transaction and the rules dialog is not shown before this line runs.
        passwordRulesFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void showSuccessAlert() {
        TextView textView = new TextView(getActivity());
        String msg = "Success\nPassword changed successfully.";
        textView.setText(msg);
        // getDimension returns pixels for the current screen, so the text size is set with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only the OK button closes the alert.
        builder.setCancelable(false);
        builder.setView(textView);
        // The edit dialog is already closed when this alert shows, so OK only closes the alert.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        builder.show();
    }

    /**
     * dismissEditDialog
     * dismiss the edit dialog.
     */
    private void dismissEditDialog() {
        PasswordChangeFragment.this.dismiss();

        // Here the listener is called with a null dialog, so a listener must not rely on its
        // argument.
        if(onDismissListener!=null){
            onDismissListener.onDismiss(null);
        }
    }

    private void showErrorAlert(String message) {
        String msgTxt;
        // A null or empty message gives just the "Error" title line; otherwise the message follows
        // it on a new line.
        if ((message == null) || (message.length() <= 0)) {
            msgTxt = "Error\n";
        } else {
            msgTxt = "Error" + "\n" + message;
        }

        TextView textView = new TextView(getActivity());
        textView.setText(msgTxt);
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setView(textView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        builder.show();
    }

    /**
     * A change still running when the fragment goes, as when the phone is turned, is cancelled, so
     * its result builds no alert on a detached fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPasswordChangeRequesterTask != null) {
            mPasswordChangeRequesterTask.cancel(true);
        }
    }

    /**
     * PasswordChangeRequesterTask
     * Sends the password change request in the background and shows the result.
     */
    public class PasswordChangeRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private Context mTaskContext;
        public String mErrorResponseMessage;

        PasswordChangeRequesterTask(Context taskContext) {
            mTaskContext = taskContext;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            PasswordChangeRequester passwordChangeRequester = new PasswordChangeRequester(mTaskContext);
            // Starts at -1, so a thrown InvalidAuthCredentialsException leaves a non-zero code and
            // the run reports failure.
            int response = -1;
            try {
                // Runs on a background thread and reads the outer fragment's password fields,
                // which were set on the main thread before execute.
                response = passwordChangeRequester.requestPasswordChange(mCurrentPassword, mNewPassword, mOldPassword);
            } catch (InvalidAuthCredentialsException e) {
            }
            // Only a code of 0 counts as success; any other value, -1 included, leads to the error
            // alert.
            if (response == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // Runs on the main thread only when the task was not cancelled; after onDestroy
            // cancels it, onCancelled runs instead.
            mProgressDialog.dismiss();
            mProgressDialog.cancel();

            if (response) {
                // The success alert is built from the context saved in onCreateView, before the
                // edit dialog is closed.
                showSuccessAlert();
                dismissEditDialog();
            } else {
                String errorMessage = "Could not change password";
                showErrorAlert(errorMessage);
            }

            // Cleared so that onDestroy finds no task left to cancel.
            mPasswordChangeRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            mPasswordChangeRequesterTask = null;
        }
    }
}
