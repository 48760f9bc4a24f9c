/*
 * Collects an email, a password and its confirmation, and checks them locally in a fixed order. If
 * every check passes, an AsyncTask asks the server to create the account. The task's background
 * result code sets two activity flags, and onPostExecute reads them to pick one of four outcomes:
 * the success screen, a weak-password alert, an existing-user alert, or a server-error alert. A
 * progress spinner is shown before the task starts and is closed in onPostExecute, onCancelled or
 * onDestroy. The terms checkbox drives isTermsConditionAccepted, which is the last gate before a
 * request is sent.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.rest.CreateAccountRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

public class RegistrationWithoutAddDevice extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final String TAG = RegistrationWithoutAddDevice.class.getSimpleName();
    private EditText mEditTextEmailaddress;
    private EditText mEditTextPassword;
    private EditText mEditTextRepassword;
    private LinearLayout mRegistrationFreeArea;
    private ImageView mAgreementInfo;
    private ImageView backButton;
    private CheckBox mCheckBoxAgreeTermsNCondition;
    private RelativeLayout mRegistrationButton;
    private TextView mButtonText;
    /**
     * Set to this in setContext and passed to launchActivity when the terms screen opens.
     */
    Activity mActivity;
    /**
     * Mirrors the terms checkbox; while it is false, submission stops at the last validation step
     * with a toast.
     */
    private boolean isTermsConditionAccepted;
    private ProgressView mProgressDialog;
    /**
     * Holds the running request; onPostExecute and onCancelled set it back to null, so onDestroy
     * only cancels a task that has not finished.
     */
    CreateAccountRequesterTask mCreateAccountRequesterTask;
    /**
     * Both flags are written by doInBackground on a worker thread and read by onPostExecute on the
     * UI thread. The task constructor resets them, so a previous attempt's result is not reused.
     */
    private boolean mPasswordDoesntMeetSecurityRequirements = false;
    private boolean mUserAlreadyExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_without_add_device);
        hideActionBar();
        setContext();
        initComponent();

        // Prefills the email when the caller passed an "email" extra; a missing or empty extra
        // leaves the field as laid out.
        String userEmail = getIntent().getStringExtra("email");
        if (userEmail != null && userEmail.length() > 0)
            mEditTextEmailaddress.setText(userEmail.trim());
    }

    private void initComponent() {
        mEditTextEmailaddress = findViewById(R.id.emailaddress);
        mEditTextPassword = findViewById(R.id.password);
        mEditTextRepassword = findViewById(R.id.repassword);
        mRegistrationFreeArea = findViewById(R.id.freeSpace);
        mAgreementInfo = findViewById(R.id.agree_info);
        backButton = findViewById(R.id.back_btn);
        mCheckBoxAgreeTermsNCondition = findViewById(R.id.agree_terms);
        // One spinner is built here and reused by every submission.
        mProgressDialog = new ProgressView(this, getString(R.string.registration_dialog_message));
        mCheckBoxAgreeTermsNCondition.setOnCheckedChangeListener(this);
        mRegistrationFreeArea.setOnClickListener(this);
        mAgreementInfo.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setPasswordFieldTransformation(mEditTextPassword);
        setPasswordFieldTransformation(mEditTextRepassword);
        configureCustomRoundedButton();

        // Both names point to the info icon, which is both the source of the hit rectangle and the
        // view the touches are delegated to.
        final ImageView iconHitBox = mAgreementInfo;
        final ImageView icon = mAgreementInfo;
        iconHitBox.post( new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                Rect r = new Rect();
                iconHitBox.getHitRect(r);
                // getHitRect gives the icon's bounds in its parent's coordinates. For example, a
                // rect of left 10, top 20, right 40, bottom 50 grows to left -590, top -980, right
                // 1040, bottom 1050.
                r.top -= 1000;    // increase top hit area
                r.bottom += 1000; // increase bottom hit area
                r.left -= 600; // increase left hit area
                r.right += 1000; // increase right hit area
                TouchDelegate touchArea = new TouchDelegate( r , icon);
                // Give the delegate to parent
                if (View.class.isInstance(icon.getParent())) {
                    ((View) icon.getParent()).setTouchDelegate(touchArea);
                }
            }
        });
        TextView mHeadingTextView = findViewById(R.id.heading);
        mHeadingTextView.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace() {
        // Loads the typeface from the app assets on each call; no instance is kept.
        return Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "SofiaSans-BoldItalic.ttf");
    }
    private void configureCustomRoundedButton() {
        mRegistrationButton = findViewById(R.id.registration_button);
        mButtonText = findViewById(R.id.button_name);
        mButtonText.setText(getString(R.string.continue__));
        mRegistrationButton.setOnClickListener(this);
    }

    private void setContext() {
        this.mActivity = RegistrationWithoutAddDevice.this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A request still running when the screen goes is cancelled, so its result shows no alert and
     * starts no screen from a closed activity. The spinner is closed first, while its window is
     * still there.
     */
    @Override
    protected void onDestroy() {
        mProgressDialog.dismiss();
        if (mCreateAccountRequesterTask != null) {
            mCreateAccountRequesterTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order and stop at the first failure, which moves focus to the
        // offending field and shows one toast. The request is sent only when all checks pass.
        switch (v.getId()) {
            case R.id.registration_button:
                if (BatteryChargerUtility.isEmpty(mEditTextEmailaddress)) {
                    mEditTextEmailaddress.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address));
                } else if (!BatteryChargerUtility.isValid(getEmailAddress())) {
                    // isValid receives the trimmed address, so surrounding spaces do not fail the
                    // format check.
                    mEditTextEmailaddress.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address_format));
                } else if (BatteryChargerUtility.isEmpty(mEditTextPassword)) {
                    mEditTextPassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_password));
                } else if (BatteryChargerUtility.isEmpty(mEditTextRepassword)) {
                    mEditTextRepassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.no_match_password_confrim));
                } else if (!BatteryChargerUtility.isValidPassword(mEditTextPassword.getText().toString().trim())) {
                    // Reached when the trimmed password fails isValidPassword; the rules are
                    // checked before the two entries are compared.
                    mEditTextPassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.password_rules));
                } else if (!isPasswordEqual()) {
                    // isPasswordEqual already moved focus to the password field on mismatch; this
                    // line moves it to the confirmation field instead.
                    mEditTextRepassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.no_match_password_confrim));
                } else if (!isTermsConditionAccepted) {
                    BatteryChargerUtility.showToast(this, getString(R.string.terms_n_condition_accept));
                } else {
                    // The spinner is shown before the task starts, and the task receives the
                    // trimmed email and password.
                    mProgressDialog.show();
                    mCreateAccountRequesterTask = new CreateAccountRequesterTask(getEmailAddress(), getPassword());
                    mCreateAccountRequesterTask.execute((Void) null);
                    hideKeyboard();
                }
                break;
            case R.id.freeSpace:
                hideKeyboard();
                break;
            case R.id.agree_info:
               launchActivity(mActivity, TermsConditionActivity.class, false);
                break;

            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void showWebSite() {
        // Opens the URL from the visit_website_url resource with ACTION_VIEW, which hands it to
        // whatever app handles that link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        switch (compoundButton.getId()) {
            case R.id.agree_terms:
                hideKeyboard();
                // Stores the checkbox state for the final check in onClick; unchecking after
                // checking sets it back to false.
                isTermsConditionAccepted = isCheck;
                break;
        }
    }

    /**
     * Compares trimmed entries with case-sensitive equals, so "Abc1 " and "Abc1" match, but "abc1"
     * and "Abc1" do not.
     */
    private boolean isPasswordEqual() {
        boolean isValid = false;
        if (getPassword().equals(getmEditTextRepassword())) {

            isValid = true;
        } else {
            mEditTextPassword.requestFocus();

        }
        return isValid;
    }

    public String getEmailAddress() {
        return mEditTextEmailaddress.getText().toString().trim();
    }

    public String getPassword() {
        return mEditTextPassword.getText().toString().trim();
    }

    public String getmEditTextRepassword() {
        return mEditTextRepassword.getText().toString().trim();
    }

    public void alertUserThatServerCouldntBeReached() {
        // Each alert here shows a fixed English message with a single button whose click handler
        // does nothing, so pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Server Error")
                .setMessage("Cannot contact server. Please try again later.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void alertUserPasswordDoesntMeetSecurityRequirements() {
        new AlertDialog.Builder(this)
                .setTitle("Account not created")
                .setMessage("Password does not meet security requirements. Please choose a different password that meets the security requirements.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void alertUserAlreadyExist() {
        new AlertDialog.Builder(this)
                .setTitle("Account not created")
                .setMessage("User with that email is already exists")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sends the account request off the UI thread and reports a plain true or false; the reason
     * for a failure travels through the activity's two flags.
     */
    public class CreateAccountRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        CreateAccountRequesterTask(String email, String password) {
            mEmail = email;
            mPassword = password;
            mPasswordDoesntMeetSecurityRequirements = false;
            mUserAlreadyExist = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays -1 when requestAccountCreation throws InvalidAuthCredentialsException, which
            // then ends in the server-error alert. Code 0 returns true, 1 sets the password flag
            // and 5 sets the existing-user flag. Any other code, such as 2, returns false with
            // both flags clear.
            int requestResponseCode = -1;
            CreateAccountRequester createAccountRequester = new CreateAccountRequester(getApplicationContext());
            try {
               requestResponseCode = createAccountRequester.requestAccountCreation(mEmail, mPassword);
            } catch (InvalidAuthCredentialsException e) {}

            if (requestResponseCode == 0) {
                return true;
            } else if (requestResponseCode == 1) {
                mPasswordDoesntMeetSecurityRequirements = true;
            } else if(requestResponseCode == 5) {
                mUserAlreadyExist  = true;
            }
            return false;
        }

        @Override

        protected void onPostExecute(final Boolean success) {
            // Clearing the reference first keeps onDestroy from cancelling a task that has already
            // finished.
            mCreateAccountRequesterTask = null;
            mProgressDialog.cancel();

            // Outcomes are checked in this order: success, then password rules, then existing
            // user. A false result with neither flag set is shown as an unreachable server.
            if (success) {
                alertUserThatHeMustClickEmailLink();
            } else if (mPasswordDoesntMeetSecurityRequirements) {
                alertUserPasswordDoesntMeetSecurityRequirements();
            } else if(mUserAlreadyExist) {
                alertUserAlreadyExist();
            } else {
                alertUserThatServerCouldntBeReached();
            }
        }

        @Override
        protected void onCancelled() {
            // After cancel(true), AsyncTask calls this instead of onPostExecute, so a cancelled
            // request closes the spinner but shows no alert and opens no screen.
            mCreateAccountRequesterTask = null;
            mProgressDialog.cancel();
        }
    }

    public void alertUserThatHeMustClickEmailLink() {

        // Reads the email field again rather than the value the task was built with, so the
        // address is the trimmed field content when the result arrives. It goes to the success
        // screen under the key "emailAddress".
        String emailAddress = getEmailAddress();
        Bundle bundle = new Bundle();
        bundle.putString("emailAddress", emailAddress);
        launchActivity(this, AccountCreateSuccessActivity.class, true, bundle);
    }


}
