/*
 * First login step: asks only for an e-mail address, searches for that user on the server, and
 * routes to the password screen, the registration screen or a pending-verification dialog
 * depending on the result. The login button either switches between dev and production servers,
 * when the typed text fails the address check and matches one of two keywords, or shows a progress
 * view and starts UserSearchRequesterTask. That task's onPostExecute closes the progress view and
 * reads the search result code the application holds. The verification dialog can start
 * ResendAccountCreateMailRequesterTask. Both screens reached after a search receive the address
 * under the key "email".
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ResendAccountCreateMailRequester;
import com.dorrovo.batterycharger.rest.UserSearchRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.Locale;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = "LoginActivity";
    private EditText mEmailAddress;
    private String mEmail;
    private LinearLayout mFreeArea;
    private RelativeLayout mLoginButton;
    private TextView mLoginButtonText;
    private ProgressView mProgressDialog;
    /**
     * Application context, cast to BatteryChargerApplication in onResume, the click handler and
     * the search task; the cast throws ClassCastException unless the application object is of that
     * class.
     */
    private Context mContext;

    private UserSearchRequesterTask mUserSearchRequesterTask;
    private ResendAccountCreateMailRequesterTask mResendAccountCreateMailRequesterTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        hideActionBar();
        componentReferences();
        // Assigned after componentReferences; onResume, the click handler and the tasks, which
        // read it, all run later.
        mContext = getApplicationContext();
    }

    private void componentReferences() {
        mEmailAddress = findViewById(R.id.emailaddress);
        mFreeArea = findViewById(R.id.freeSapce);


        configureCustomRoundedButton();

        setComponentListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the dev-server reminder toast reappears each time
        // while the dev flag is set; with production servers nothing is shown.
        String app_name = "";
        boolean showing_a_toast = false;
        BatteryChargerApplication application = (BatteryChargerApplication) mContext;
        if (application.shouldUseDevServers()) {
            if (showing_a_toast == false)
            {
                app_name = "Now using DEV server. Enter 'prodserver' to switch back to default (production) server.";
                showing_a_toast = true;
            }
        }

        if (showing_a_toast) {
            BatteryChargerUtility.showToast(LoginActivity.this, app_name);
        }
    }

    private void setComponentListener() {
        mFreeArea.setOnClickListener(this);
    }

    private void configureCustomRoundedButton() {

        mLoginButton = findViewById(R.id.login_button);
        mLoginButtonText = mLoginButton.findViewById(R.id.button_name);

        // The label is found inside the button layout, so it sets this button's own text.
        mLoginButtonText.setText("CONTINUE");
        mLoginButton.setOnClickListener(this);
    }

    public String getEmailAddress() {
        // Lower-cased by English rules, whatever the device locale, and then trimmed; the
        // "devserver" and "prodserver" checks below use this value.
        return mEmailAddress.getText().toString().toLowerCase(Locale.ENGLISH).trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.login_button:

                hideKeyboard();

                // Runs on every tap of the button, even when validation then fails.
                BatteryChargerErrorCallback errorCallback = BatteryChargerErrorCallback.createErrorCallback(this);
                errorCallback.setDialogVisible(false);

                // Validate the input, then show a progress spinner and search for the user.

                if (BatteryChargerUtility.isEmpty(mEmailAddress)) {
                    mEmailAddress.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address));
                } else if (!BatteryChargerUtility.isValid(getEmailAddress())) {
                    // Reached only for non-empty text that fails the address check; the keyword
                    // comparisons ignore case on top of the lower-casing in getEmailAddress.
                    String addr = getEmailAddress();

                    // "devserver" / "prodserver" typed as the address switch the server in use
                    if (addr.equalsIgnoreCase(Constants.DEV_SERVER_STRING)) {
                        // Persists the choice in SessionUtils, then calls refreshUseDevServers on
                        // the application; the return skips the rest of the click handling.
                        SessionUtils sessionUtils = SessionUtils.getInstance(mContext);
                        sessionUtils.storeUseDevServer(true);

                        BatteryChargerApplication application = (BatteryChargerApplication) mContext;
                        application.refreshUseDevServers();

                        BatteryChargerUtility.showToast(LoginActivity.this, "Now using DEV server. Enter 'prodserver' to switch back to default (production) server.");
                        return;
                    }
                    else if (addr.equalsIgnoreCase(Constants.PROD_SERVER_STRING)) {
                        SessionUtils sessionUtils = SessionUtils.getInstance(mContext);
                        sessionUtils.storeUseDevServer(false);

                        BatteryChargerApplication application = (BatteryChargerApplication) mContext;
                        application.refreshUseDevServers();

                        BatteryChargerUtility.showToast(LoginActivity.this, "Now using PRODUCTION server");
                        return;
                    }
                    else {
                        // Any other invalid text gets focus and the format toast.
                        mEmailAddress.requestFocus();
                        BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address_format));
                    }

                } else {

                    // Stays up until the search task finishes or is cancelled.
                    mProgressDialog = new ProgressView(this, getString(R.string.please_wait_dialog_message));
                    mProgressDialog.show();

                    // The address is fixed in the task at submit time, but the launch methods read
                    // the field again, so an edit made while the search runs reaches the next
                    // screen.
                    mUserSearchRequesterTask = new UserSearchRequesterTask(getEmailAddress());
                    mUserSearchRequesterTask.execute((Void) null);

                }
                break;


            case R.id.freeSapce:
                hideKeyboard();
                break;


            case R.id.learn_more_image:
                showWebSite();
                break;
        }
    }

    private void showWebSite() {
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(websiteIntent);
    }


    /**
     * Dismisses and then cancels the progress view; the reference is kept, so later calls act on
     * the same view again.
     */
    private void closeDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }


    /**
     * Asks the server to send the account-creation mail again; only a result of 0 counts as
     * success, and InvalidAuthCredentialsException leaves -1, which counts as failure.
     */
    public class ResendAccountCreateMailRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        ResendAccountCreateMailRequesterTask(String email) {
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Uses getApplicationContext directly rather than mContext; both give the application
            // context.
            ResendAccountCreateMailRequester requester = new ResendAccountCreateMailRequester(getApplicationContext());
            int request_result = -1;
            try {
                request_result = requester.requestAnotherAccountCreateMail(mEmail);
            } catch (InvalidAuthCredentialsException e) {

            }

            if (request_result == 0) {
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Both branches close the progress view before showing their result dialog.
            mResendAccountCreateMailRequesterTask = null;

            if (success) {
                closeDialog();

                resendAccountCreateMailRequestSucceeded();
            } else {
                closeDialog();
                // An empty detail string is passed; the failure dialog shows a fixed title
                // whatever it receives.
                resendAccountCreateMailRequestFailed("");
            }
        }

        @Override
        protected void onCancelled() {
            mResendAccountCreateMailRequesterTask = null;
            closeDialog();
        }
    }


    /**
     * Looks up the typed address on a background thread; success here means the request returned
     * 0, and the account state then comes from the application's stored search result code.
     */
    public class UserSearchRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        UserSearchRequesterTask(String email) {
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            UserSearchRequester requester = new UserSearchRequester(mContext);
            // Stays -1 when InvalidAuthCredentialsException is thrown, so that case ends as false.
            int request_result = -1;
            try {
                request_result = requester.sendUserSearchRequest(mEmail);
            } catch (InvalidAuthCredentialsException e) {

            }

            if (request_result == 0) {
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUserSearchRequesterTask = null;

            if (success) {
                BatteryChargerApplication application = (BatteryChargerApplication) mContext;
                // Read from the application after the request; for example a stored 1003 sends the
                // user to registration, while any code other than 1002 or 1003 leads to the
                // password screen.
                int http_status_code = application.getUserSearchResultCode();

                closeDialog();

                // 1002: account not yet confirmed by e-mail, 1003: no account for this address
                if (http_status_code == 1002) {
                    alertUserThatHeMustClickEmailLink();
                } else if (http_status_code == 1003) {
                    launchCreateUserScreen();
                } else {
                    launchLogin2ScreenAfterFindingUser();
                }
            } else {
                closeDialog();
                // Any request that did not return 0, including one that threw
                // InvalidAuthCredentialsException, is reported as an unreachable server.
                alertUserThatServerCouldntBeReached();
            }
        }

        @Override
        protected void onCancelled() {
            mUserSearchRequesterTask = null;
            closeDialog();
        }
    }

    /**
     * Opens the account-created screen with the address under the EMAIL key rather than the
     * literal "email".
     */
    private void launchCreateSuccessScreenForTESTONLY()
    {
        String email_addr = getEmailAddress();

        Bundle bundle = new Bundle();
        bundle.putString(EMAIL,email_addr);

        launchActivity(this, AccountCreateSuccessActivity.class, true, bundle);
    }

    /**
     * Passes the current address so the registration screen can start with it.
     */
    private void launchCreateUserScreen()
    {
        String email_addr = getEmailAddress();

        Bundle bundle = new Bundle();
        bundle.putString("email",email_addr);

        launchActivity(this, RegistrationWithoutAddDevice.class, true, bundle);
    }

    private void launchLogin2ScreenAfterFindingUser()
    {
        String email_addr = getEmailAddress();

        Bundle bundle = new Bundle();
        bundle.putString("email",email_addr);

        launchActivity(this, Login2Activity.class, true, bundle);
    }

    /**
     * Passes an empty string, which Login2Activity's onCreate treats as no address and leaves its
     * field empty.
     */
    private void launchLogin2ScreenAfterNotFindingUser()
    {
        Bundle bundle = new Bundle();
        bundle.putString("email","");

        launchActivity(this, Login2Activity.class, true, bundle);
    }

    public void alertUserThatServerCouldntBeReached() {
        new AlertDialog.Builder(this)
                .setTitle("Server Error")
                .setMessage("Cannot contact server. Please try again later.")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * The negative button starts the resend request; the positive button only dismisses the
     * dialog.
     */
    public void alertUserThatHeMustClickEmailLink() {
        new AlertDialog.Builder(this)
                .setTitle("Account Verification Pending")
                .setMessage("Please click the confirmation link in the e-mail you should have received to finish activating your account.")

                .setNegativeButton("Resend e-mail", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resendVerificationEmail();
                    }
                })

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }


    /**
     * Reads the address from the field again, so the mail goes to whatever is typed now; an empty
     * field returns without a request.
     */
    public void resendVerificationEmail() {
        String eml = getEmailAddress();
        if ((eml == null) || (eml.length() == 0)) {
            return;
        }

        mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(eml);
        mResendAccountCreateMailRequesterTask.execute((Void) null);
    }

    /**
     * Confirmation dialog with a title and an OK button whose listener does nothing further.
     */
    public void resendAccountCreateMailRequestSucceeded() {
        new AlertDialog.Builder(this)
                .setTitle("Sent e-mail again.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Failure dialog; the detail argument does not change its text.
     */
    public void resendAccountCreateMailRequestFailed(String detail) {
        new AlertDialog.Builder(this)
                .setTitle("Request to send another e-mail failed.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


}
