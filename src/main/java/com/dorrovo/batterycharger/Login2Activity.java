/*
 * Second login step: it takes the e-mail passed in by the previous screen, asks for a password,
 * and signs the user in through the Cognito developer authentication provider. A submit that
 * passes validation shows a progress view, starts the provider's login and registers
 * cognitoDevAuthSuccessReceiver. The receiver closes the progress view, builds and stores a
 * UserDetails from the broadcast extras and opens the home screen, or shows a failure dialog. Two
 * nested AsyncTasks form a second chain: authenticate with e-mail and password, then request a
 * token sign-in for the returned user, then open the home screen. mContext holds the application
 * context and is cast to BatteryChargerApplication wherever shared user data is read or written.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.cognitoauth.devauth.DeveloperAuthenticationProvider;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.AuthenticateRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.Locale;

/**
 * Acts as its own click listener and remember-me checkbox listener, so all button clicks go
 * through onClick and checkbox changes through onCheckedChanged.
 */
public class Login2Activity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String TAG = "Login2Activity";
    private EditText mEmailAddress;
    private String mEmail;
    private EditText mPassword;
    private String mAccountPassword;
    private TextView mForgotPassword;
    private LinearLayout mFreeArea;
    private RelativeLayout mLoginButton;
    private TextView mLoginButtonText;
    /**
     * Created only once a submit passes validation, so it stays null until then; closeDialog
     * checks for that.
     */
    private ProgressView mProgressDialog;
    private CheckBox mRememberMe;
    private Context mContext;

    /**
     * Each task reference is set while its task runs and cleared to null in its onPostExecute or
     * onCancelled.
     */
    private TokenSigninRequesterTask mTokenSigninRequesterTask;
    private AuthenticateRequesterTask mAuthenticateRequesterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_2);


        hideActionBar();
        componentReferences();
        // Application context rather than the activity, because it is later cast to
        // BatteryChargerApplication; that cast throws ClassCastException unless the application
        // object is a BatteryChargerApplication.
        mContext = getApplicationContext();

        mEmail = getIntent().getStringExtra("email");
        // Prefills the field only for a non-empty extra; LoginActivity passes an empty string when
        // no user was found, which leaves the field blank.
        if (mEmail != null && mEmail.length() > 0) {
            mEmailAddress.setText(mEmail);
        }
    }

    private void componentReferences() {
        mEmailAddress = findViewById(R.id.emailaddress);
        mPassword = findViewById(R.id.password);
        mForgotPassword = findViewById(R.id.forgot_password);
        mFreeArea = findViewById(R.id.freeSapce);
        mRememberMe = findViewById(R.id.remember_me);

        TextView heading = findViewById(R.id.heading);

        // One Typeface is loaded here and shared by the heading, the checkbox and the
        // forgot-password link.
        Typeface tf = getTypeFace();
        heading.setTypeface(tf);
        mRememberMe.setTypeface(tf);
        mForgotPassword.setTypeface(tf);

        setPasswordFieldTransformation(mPassword);

        configureCustomRoundedButton();

        setComponentListener();
    }

    /**
     * Creates a new Typeface from the bundled font file on every call; nothing caches it.
     */
    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when no submit passed validation; the empty catch absorbs that, and
        // because closeDialog follows in the same try it then does not run.
        try {
            unregisterReceiver(cognitoDevAuthSuccessReceiver);
            closeDialog();
        }catch (Exception e){}
    }

    private void setComponentListener() {
        mFreeArea.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mRememberMe.setOnCheckedChangeListener(this);
    }

    private void configureCustomRoundedButton() {

        mLoginButton = findViewById(R.id.login_button);
        // The label is looked up inside the button layout, so button_name resolves to this
        // button's own text view.
        mLoginButtonText = mLoginButton.findViewById(R.id.button_name);

        mLoginButtonText.setText("SUBMIT");
        mLoginButton.setOnClickListener(this);
    }

    public String getEmailAddress() {
        return mEmailAddress.getText().toString().toLowerCase(Locale.ENGLISH).trim();
    }

    public String getPassword() {
        // Only trimmed, not lower-cased, so a password typed as " abc " is sent as "abc".
        return mPassword.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.login_button:

                hideKeyboard();

                // Runs on every tap of the button, even when validation then fails.
                BatteryChargerErrorCallback errorCallback = BatteryChargerErrorCallback.createErrorCallback(this);
                errorCallback.setDialogVisible(false);

                // Validate the input, then show a progress spinner and start the login attempt.

                if (BatteryChargerUtility.isEmpty(mEmailAddress)) {
                    // First of three checks, in order: empty e-mail, empty password, then address
                    // format; only the first failing field gets focus and a toast.
                    mEmailAddress.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address));
                } else if (BatteryChargerUtility.isEmpty(mPassword)) {
                    mPassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_password));
                } else if (!BatteryChargerUtility.isValid(getEmailAddress())) {
                    mEmailAddress.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_email_address_format));
                } else {

                    // Shown before the login starts; it is closed by the receiver's onReceive, or
                    // by onDestroy.
                    mProgressDialog = new ProgressView(this, getString(R.string.login_dialog_message));
                    mProgressDialog.show();

                    // Initialised on every submit before the credentials provider is read.
                    CognitoSyncClientManager.init(this);

                    // The login starts only when the identity provider is a
                    // DeveloperAuthenticationProvider; otherwise the progress view stays up and
                    // the receiver is still registered below.
                    if (CognitoSyncClientManager.getCredentialsProvider().getIdentityProvider() instanceof DeveloperAuthenticationProvider) {
                        // Clear out the provider's cached credentials before logging in again.
                        CognitoSyncClientManager.getCredentialsProvider().clearCredentials();

                        ((DeveloperAuthenticationProvider) CognitoSyncClientManager.getCredentialsProvider().getIdentityProvider())
                                .login(getEmailAddress(), getPassword(), this);
                    }

                    // Registered after the login call, on every submit that passes validation; the
                    // login result arrives as a broadcast with this action.
                    IntentFilter authStatusFilter = new IntentFilter(Constants.APP_NOTIFICATIONS_COGNITO_DEV_AUTH_STATUS);
                    // The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED
                    // there keeps broadcasts from other apps out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(cognitoDevAuthSuccessReceiver, authStatusFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(cognitoDevAuthSuccessReceiver, authStatusFilter);
                    }
                }
                break;

            case R.id.registration_button:
                hideKeyboard();
                Bundle bundle = new Bundle();
                // Hands the typed e-mail on under the key "email", the same key this screen reads
                // in onCreate.
                bundle.putString("email", getEmailAddress());
                launchActivity(this, RegistrationWithoutAddDevice.class, true, bundle);
                break;

            case R.id.freeSapce:
                hideKeyboard();
                break;

            case R.id.forgot_password:
                hideKeyboard();
                Bundle bundle2 = new Bundle();
                bundle2.putString("email", getEmailAddress());
                // Same hand-off as registration, but launchActivity gets false as its third
                // argument here.
                launchActivity(this, ForgotPasswordActivity.class, false, bundle2);
                break;

            case R.id.learn_more_image:
                showWebSite();
                break;
        }
    }

    private void showWebSite() {
        // Opens the URL from the visit_website_url string resource in whatever app handles
        // ACTION_VIEW.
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


    private void LaunchHomeScreen() {
        launchActivity(this, HomeScreenActivity.class, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Saves the checkbox state to SessionUtils as soon as it changes, separately from the
        // remember-me value written into UserDetails at login.
        SessionUtils sessionUtils = SessionUtils.getInstance(mContext);
        sessionUtils.setRememberMe(isChecked);
    }


    /**
     * Second step of the task chain: sends the user returned by the authenticate request for a
     * token sign-in on a background thread, then opens the home screen or shows the failure
     * dialog.
     */
    public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final UserDetails mUserFromFirstRequest;
        private final boolean mRememberMe;

        TokenSigninRequesterTask(UserDetails user_from_first_request, boolean remember_me) {
            mUserFromFirstRequest = user_from_first_request;
            mRememberMe = remember_me;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            TokenSigninRequester requester = new TokenSigninRequester(mContext);
            // Stays -1 when the requester throws InvalidAuthCredentialsException, so bad
            // credentials end as false; only a result of exactly 0 counts as success.
            int request_result = -1;
            try {
                request_result = requester.requestTokenSignIn(mUserFromFirstRequest, mRememberMe);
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
            // Clears the task reference and closes the progress view before branching, so neither
            // outcome leaves the spinner up.
            mTokenSigninRequesterTask = null;
            closeDialog();

            if (success) {
                LaunchHomeScreen();
            } else {
                // Show a dialog to inform the user that auth failed.
                alertThatLoginFailed();
            }
        }

        @Override
        protected void onCancelled() {
            mTokenSigninRequesterTask = null;
            closeDialog();
        }
    }


    /**
     * First step of the task chain: sends e-mail and password on a background thread and reports
     * whether the request returned 0.
     */
    public class AuthenticateRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        AuthenticateRequesterTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AuthenticateRequester requester = new AuthenticateRequester(mContext);
            // A thrown InvalidAuthCredentialsException returns false at once; any other non-zero
            // result also ends as false.
            int request_result = -1;
            try {
                request_result = requester.sendAuthenticateRequest(mEmail, mPassword);
            } catch (InvalidAuthCredentialsException e) {
                return false;   // login failed because the specified auth credentials are incorrect.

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
            mAuthenticateRequesterTask = null;

            // On success the progress view is left open, because TokenSigninRequesterTask closes
            // it when it ends.
            if (success) {
                // get the user object stored by the authenticate request out of the application
                BatteryChargerApplication application = (BatteryChargerApplication)mContext;
                UserDetails user_from_request = application.getUserDetails();
                // Reads the outer activity's checkbox at this moment; this task's own mEmail and
                // mPassword fields shadow the activity's fields of the same names.
                boolean remember_me = mRememberMe.isChecked();

                // if auth is successful, then send request for API token
                mTokenSigninRequesterTask = new TokenSigninRequesterTask(user_from_request, remember_me);
                // AsyncTask takes a params array; the null cast to Void supplies one null element,
                // which doInBackground ignores.
                mTokenSigninRequesterTask.execute((Void) null);
            } else {
                // Failure closes the progress view here, since no second task will run to close
                // it.
                closeDialog();
                alertThatLoginFailed();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthenticateRequesterTask = null;
            closeDialog();
        }
    }


    /**
     * Shows a title-only alert; the OK button's listener adds nothing to the dialog's own
     * dismissal.
     */
    public void alertThatLoginFailed() {
        new AlertDialog.Builder(this)
                .setTitle("Login failed.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }


    /**
     * Handles the Cognito dev-auth status broadcast; the progress view is closed first, for
     * success and failure alike.
     */
    private BroadcastReceiver cognitoDevAuthSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            closeDialog();

            // A missing "success" extra defaults to false and leads to the failure dialog.
            boolean success = intent.getBooleanExtra("success", false);
            Log.d(TAG, "Cognito Auth Success: " + success);

            String accountId = intent.getStringExtra("accountId");
            Log.d(TAG, "accountId: " + accountId);

            String userId = intent.getStringExtra("userId");
            Log.d(TAG, "userId: " + userId);

            String userInfo = intent.getStringExtra("userInfo");
            Log.d(TAG, "userInfo: " + userInfo);

            String userName = intent.getStringExtra("userName");
            Log.d(TAG, "userName: " + userName);

            if (success) {
                // The home screen opens only when success is true, the fresh UserDetails reports
                // successful verification, and all four extras are non-null; in any other success
                // case nothing follows the closing of the progress view.
                UserDetails user = new UserDetails().initWithDefaultSettings();
                if (user.successfullyVerifiedWithThingLogix()) {
                    if ((accountId != null) && (userId != null) && (userInfo != null) && (userName != null)) {
                        user.setFoundryAccountId(accountId);
                        user.setFoundryUserId(userId);
                        user.setFoundryUserInfo(userInfo);
                        user.setFoundryUserName(userName);

                        // Records the current time only when an expires-in value is present on the
                        // user.
                        if (user.getThingLogixAccessTokenExpiresIn() != null)
                        {
                            user.storeCurrentTimeWhenTLExpirationReceived();
                        }

                        //set remember me true or false
                        user.setRememberMe(mRememberMe.isChecked());

                        //after receiving all relevant data for a logged in user, set logged in status to true
                        user.setLoggedIn(true);

                        // The user is set on the application and stored through SessionUtils, both
                        // before the home screen launches.
                        BatteryChargerApplication application = (BatteryChargerApplication) mContext;
                        application.setUser(user);
                        SessionUtils sessionUtils = SessionUtils.getInstance(context);
                        sessionUtils.storeUser(user);

                        LaunchHomeScreen();
                    }
                }
            }
            else {

                alertThatLoginFailed();
            }
        }

    };



}
