/*
 * Shows the signed-in user's profile and offers editing, password change, logout, account deletion
 * and a link to the website. onCreateView builds the views and shows a spinner. If the stored auth
 * token is flagged as expired, it runs a chain of background tasks: token refresh, then token
 * sign-in, then profile retrieval; otherwise it fetches the profile directly. Fetched values go
 * into fragment fields and are copied into the text fields on the UI thread. Each task clears its
 * own field when it ends, so onDestroy cancels only tasks still running; failed refresh or sign-in
 * sends the user to the login screen.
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
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.LoginActivity;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.DeleteAccountRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.LogoutRequester;
import com.dorrovo.batterycharger.rest.RefreshAuthTokenRequester;
import com.dorrovo.batterycharger.rest.RetrieveProfileRequester;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

/**
 * Acts as the single click listener for every button wired in createView, so onClick tells the
 * buttons apart by view id.
 */
public class ProfileFragment extends BaseFragment implements
        View.OnClickListener, BatteryChargerAttributes{
    /**
     * Filled by populateTextFields, blanked by clearAllField and switched to TYPE_NULL input by
     * dismissKeyboard; the password field only ever receives a fixed mask here.
     */
    private EditText mEditTextFirstName, mEditTextLastName,
            mEditTextPhoneNumber, mEditTextZipCode, mEditTextPassword;

    private View view;

    /**
     * Set in onAttach, while mContext is set in onCreate; both refer to the host activity and are
     * cast to HomeScreenActivity in several places.
     */
    private Activity mActivity;

    private TextView mLogoutTextButton;

    private TextView mDeleteAccountTextButton;

    /**
     * Created and shown anew each time the view is built; the refresh, profile, logout and delete
     * tasks dismiss it when they finish.
     */
    private ProgressView mProgressDialog;

    private ImageView mEditProfileButton, mEditPasswordButton, 	mWebButton;

    /**
     * Non-null only while a logout request is in flight; the task sets it back to null when it
     * finishes or is cancelled.
     */
    private LogoutRequesterTask mLogoutRequesterTask;

    /**
     * Non-null while a profile fetch runs; onDestroy cancels it through this reference, and the
     * task clears it on completion so a finished task is not cancelled.
     */
    private RetrieveProfileRequesterTask mRetrieveProfileRequesterTask;

    private DeleteAccountRequesterTask mDeleteAccountRequesterTask;

    private Context mContext;

    /**
     * Written by the profile task on its background thread and read on the UI thread; all stay
     * null until the first successful fetch, and they are also the values handed to the edit
     * dialog.
     */
    private String mEmail, mFirstName, mLastName, mPhone, mZipcode,mStatus;

    /**
     * Static, so the value from the last successful fetch is shared by every instance and outlives
     * this fragment.
     */
    public static String mOldPassword;

    /**
     * Assigned in onAttach from the host activity; switchToHomeScreen calls through it.
     */
    public ISwitchFragment iSwitchFragment;

    /**
     * Started only after a successful token refresh, and cancelled by onDestroy if still running.
     */
    private TokenSigninRequesterTask mTokenSigninRequesterTask;

    private RefreshAuthTokenRequesterTask mRefreshAuthTokenRequesterTask;

    private ImageView mLogoutImageButton, mDeleteAccountImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so getActivity already returns the host here.
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement ISwitchFragment.
        iSwitchFragment=(ISwitchFragment)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        createView(view);

        // The application object holds the signed-in user's details. When its token-expiry check
        // is true, the profile cannot be fetched yet, so the refresh → token sign-in → profile
        // chain runs instead. Either way, the spinner shown in createView stays up until a task
        // dismisses it.
        if (((BatteryChargerApplication) mContext.getApplicationContext()).getUserDetails().isSearsSSOAuthTokenExpired()) {
            /* Auth token expired; it has to be refreshed before getting the profile */
            HomeScreenActivity homeScreenActivity = (HomeScreenActivity) getActivity();
            /* Start a task to refresh the auth token */
            mRefreshAuthTokenRequesterTask = new RefreshAuthTokenRequesterTask(homeScreenActivity);
            // This task runs on a background thread; its onPostExecute decides between continuing
            // with sign-in or logging out.
            mRefreshAuthTokenRequesterTask.execute((Void) null);
        } else {
            // The token is still valid, so the fetch goes ahead directly.
            requestProfileData();
        }
        return view;
    }

    /**
     * Looks up every field and button in the inflated layout and registers this fragment as their
     * listener. It has to run before any task starts, because the tasks' callbacks use
     * mProgressDialog and the text fields assigned here.
     */
    private void createView(View view) {
        mEditProfileButton = view
                .findViewById(R.id.profile_edit_button);
        mEditProfileButton.setOnClickListener(this);

        mEditTextFirstName = view.findViewById(R.id.first_name);
        mEditTextLastName = view.findViewById(R.id.last_name);
        mEditTextPhoneNumber = view.findViewById(R.id.phone_number);
        mEditTextZipCode = view.findViewById(R.id.zip_code);
        mEditTextPassword = view.findViewById(R.id.password);
        mEditPasswordButton = view.findViewById(R.id.password_edit_button);
        mEditPasswordButton.setOnClickListener(this);

        mLogoutImageButton = view.findViewById(R.id.logout_image_button);
        mLogoutImageButton.setOnClickListener(this);
        mLogoutTextButton = view.findViewById(R.id.logout_text_button);
        mLogoutTextButton.setOnClickListener(this);

        mDeleteAccountImageButton = view.findViewById(R.id.delete_account_image_button);
        mDeleteAccountImageButton.setOnClickListener(this);
        mDeleteAccountTextButton = view.findViewById(R.id.delete_account_text_button);
        mDeleteAccountTextButton.setOnClickListener(this);

        mWebButton = view.findViewById(R.id.learn_more_image);
        mWebButton.setOnClickListener(this);
        // The spinner is shown before any request starts, so it covers the whole load, including
        // the refresh and sign-in steps.
        mProgressDialog = new ProgressView(mContext, "Please Wait...");
        mProgressDialog.show();
        TextView heading = view.findViewById(R.id.heading);
        heading.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace(){
        // The font is read from the assets folder on every call; createFromAsset throws a
        // RuntimeException if the file is not present there.
        return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    /**
     * Starts a new profile fetch each time it is called, including after the edit dialog closes.
     * The field keeps only the newest task for onDestroy to cancel.
     */
    private void requestProfileData() {
        /* Request profile data for the UX */
        mRetrieveProfileRequesterTask = new RetrieveProfileRequesterTask(mContext);
        mRetrieveProfileRequesterTask.execute((Void) null);
    }

    @Override
    public void onClick(View v) {
        // The image and text variants of logout and of delete share one case each, so either view
        // opens the same confirmation dialog.
        switch (v.getId()) {
            case R.id.profile_edit_button:
                showProfileEditDialog();
                break;
            case R.id.password_edit_button:
                showPasswordChangeConfirmationAlert();
                break;
            case R.id.delete_account_image_button:
            case R.id.delete_account_text_button:
                showDeleteAccountConfirmationAlert();
                break;
            case R.id.logout_image_button:
            case R.id.logout_text_button:
                showLogoutConfirmationAlert();
                break;
            case R.id.add_charger_free_space:
                break;
            case R.id.learn_more_image:
                showWebSite();
                break;
            default:
                /* Nothing to be done */
                break;
        }
    }

    private void showWebSite() {
        // The URL comes from a string resource; startActivity throws ActivityNotFoundException if
        // no app on the device handles ACTION_VIEW for it.
        Intent intentBrowser=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(intentBrowser);
    }

    private void launchHomeScreen() {
        ((HomeScreenActivity) mActivity).setDeviceCase(2);
        switchToHomeScreen();
    }

    /**
     * Asks the host to swap fragments, then resets the device case and starts its fetch. This
     * relies on mContext being the HomeScreenActivity host.
     */
    public void switchToHomeScreen() {
        iSwitchFragment.switchFragment();
        ((HomeScreenActivity) mContext).setDeviceCase(-1);
        ((HomeScreenActivity) mContext).invokeFetchRequest();
    }

    /**
     * Blanks all five text fields, including the password mask.
     */
    private void clearAllField() {
        mEditTextFirstName.setText("");
        mEditTextLastName.setText("");
        mEditTextPhoneNumber.setText("");
        mEditTextZipCode.setText("");
        mEditTextPassword.setText("");
    }

    private void populateTextFields() {
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, and in that case the update is
        // skipped. When called from onPostExecute the code is already on the UI thread, and
        // runOnUiThread then runs the Runnable immediately.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("UI thread", "I am the UI thread");
                    mEditTextFirstName.setText(mFirstName);
                    mEditTextLastName.setText(mLastName);
                    mEditTextPhoneNumber.setText(mPhone);
                    mEditTextZipCode.setText(mZipcode);
                    // The stored password is never shown; a fixed eight-character mask stands in
                    // for it.
                    mEditTextPassword.setText("********");
                }
            });
        }
    }

    /**
     * Non-cancellable, so only OK closes it, and OK always leads to switchToHomeScreen.
     */
    private void showSuccessAlert() {
        final TextView message = new TextView(getActivity());
        message.setText("Success!");
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToHomeScreen();
                    }
                });
        attachDialog.show();
    }

    private void showErrorAlert(String errorMessage) {

        // Builds a two-line text: for "Could not retrieve user profile" it shows "Cannot load
        // profile", a newline, then that text. A null or empty message leaves only the heading
        // plus a trailing newline.
        String displayedMessage = "Cannot load profile";
        if (errorMessage != null && errorMessage.length() > 0) {
            displayedMessage += "\n" + errorMessage;
        } else {
            displayedMessage += "\n";
        }
        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        // OK only closes the dialog; the fields stay as they were.
        attachDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        attachDialog.show();
    }

    /**
     * To show Edit Profile Details
     */
    private void showProfileEditDialog() {

        // The edit screen is added over android.R.id.content and pushed onto the back stack, so
        // Back removes it and returns here.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ProfileUpdateFragment profileUpdateFragment = new ProfileUpdateFragment();

        /* Pass some data to update profile dialog */
        Bundle b = new Bundle();
        // These values come from the last successful fetch and are null if no fetch has finished
        // yet.
        b.putString("email", mEmail);
        b.putString("firstName", mFirstName);
        b.putString("lastName", mLastName);
        b.putString("phone", mPhone);
        b.putString("zipcode", mZipcode);
        profileUpdateFragment.setArguments(b);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content,profileUpdateFragment).addToBackStack(null).commit();

        // commit() only schedules the transaction, so the listener set afterwards is already in
        // place before the dialog can be dismissed.
        profileUpdateFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // After editing, input is turned off in the fields and the profile is fetched
                // again to show the saved values.
                dismissKeyboard();
                // refresh the edit fields
                requestProfileData();
            }
        });

    }

    /**
     * To show Change Password Details
     */
    private void showPasswordEditDialog() {
        // Adds the password screen the same way as the profile editor, but on dismiss it does not
        // refetch the profile.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PasswordChangeFragment passwordChangeFragment = new PasswordChangeFragment();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content,passwordChangeFragment).addToBackStack(null).commit();

        passwordChangeFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                dismissKeyboard();

            }
        });
    }


    /**
     * With TYPE_NULL, the fields stop requesting a soft keyboard, so this keeps them display-only
     * after a dialog closes.
     */
    private void dismissKeyboard() {

        mEditTextFirstName.setInputType(InputType.TYPE_NULL);
        mEditTextLastName.setInputType(InputType.TYPE_NULL);
        mEditTextPhoneNumber.setInputType(InputType.TYPE_NULL);
        mEditTextZipCode.setInputType(InputType.TYPE_NULL);
        mEditTextPassword.setInputType(InputType.TYPE_NULL);
    }

    private void showNYIAlert() {

        // Uses the same styling as the other alerts, but its OK button does nothing.
        String displayedMessage = "Not yet implemented";

        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        attachDialog.show();
    }

    /**
     * The logout request starts only on "Yes"; "No" and the non-cancellable setting leave the user
     * on this screen.
     */
    private void showLogoutConfirmationAlert() {
        String displayedMessage = "You are about to logout. Proceed?";
        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                logout();
            }
        });
        attachDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
            }
        });
        attachDialog.show();
    }

    /**
     * The task is started without showing the spinner again; its onPostExecute dismisses the
     * spinner anyway.
     */
    private void logout() {
        /* Start task to logout user */
        mLogoutRequesterTask = new LogoutRequesterTask(mContext);
        mLogoutRequesterTask.execute((Void) null);
    }

    /**
     * The user is first marked as logged out in the host, and then the login activity is launched.
     */
    private void finishLogout() {
        HomeScreenActivity homeScreenActivity = (HomeScreenActivity) (getActivity());
        homeScreenActivity.userLoggedOut();
        homeScreenActivity.launchActivity(homeScreenActivity, LoginActivity.class, true);
    }

    /**
     * Deletion starts only on "Delete"; "Cancel" closes the dialog without any request.
     */
    private void showDeleteAccountConfirmationAlert() {
        String displayedMessage = "Are you sure you want to delete your account?" +
                " All your settings will be lost.";
        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                deleteAccount();
            }
        });
        attachDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
            }
        });
        attachDialog.show();
    }

    private void deleteAccount() {
        /* Start task to delete user account */
        mDeleteAccountRequesterTask = new DeleteAccountRequesterTask(mContext);
        mDeleteAccountRequesterTask.execute((Void) null);
    }

    /**
     * No confirmation is shown; this goes straight to the password screen.
     */
    private void showPasswordChangeConfirmationAlert() {
        showPasswordEditDialog();
    }

    /**
     * The user is sent to the login screen only after OK is pressed, using the same two host calls
     * as finishLogout.
     */
    private void showDeleteAccountSucceededAndGoToLoginScreen() {
        final String displayedMessage = "Your Schulink account has been deleted.";
        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        final AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeScreenActivity homeScreenActivity =
                                (HomeScreenActivity) (getActivity());
                        homeScreenActivity.userLoggedOut();
                        homeScreenActivity.launchActivity(homeScreenActivity,
                                LoginActivity.class, true);
                    }
                });
        attachDialog.show();
    }

    /**
     * OK only closes the dialog; the user stays signed in and on this screen.
     */
    private void showDeleteAccountFailed() {
        final String displayedMessage = "We were unable to delete your Schulink account.";
        final TextView message = new TextView(getActivity());
        message.setText(displayedMessage);
        final int mPadding = (int) getResources().getDimension(
                R.dimen.padding_text);
        message.setPadding(mPadding, mPadding, mPadding, mPadding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.dialog_message_text_size));

        final AlertDialog.Builder attachDialog = new AlertDialog.Builder(mContext);
        attachDialog.setCancelable(false);
        attachDialog.setView(message);
        attachDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        attachDialog.show();
    }

    /**
     * The refresh, sign-in and profile requests still running when the screen goes are cancelled,
     * so their results reach no detached fragment. The spinner is closed first, while its window
     * is still there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
        if (mRefreshAuthTokenRequesterTask != null) {
            mRefreshAuthTokenRequesterTask.cancel(true);
        }
        if (mTokenSigninRequesterTask != null) {
            mTokenSigninRequesterTask.cancel(true);
        }
        if (mRetrieveProfileRequesterTask != null) {
            mRetrieveProfileRequesterTask.cancel(true);
        }
    }

    /**
     * Represents an asynchronous request to refresh the auth token
     */
    public class RefreshAuthTokenRequesterTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stored at construction but not read by the task; the request itself uses the fragment's
         * mContext.
         */
        private HomeScreenActivity mHomeScreenActivity;

        RefreshAuthTokenRequesterTask(HomeScreenActivity homeScreenActivity) {
            mHomeScreenActivity = homeScreenActivity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* Refresh the auth token */
            RefreshAuthTokenRequester refreshAuthTokenRequester =
                    new RefreshAuthTokenRequester(mContext.getApplicationContext());
            // Starts at -1 so that a thrown InvalidAuthCredentialsException counts as failure;
            // only a return code of 0 counts as success.
            int httpErrorCode = -1;
            try {
                httpErrorCode = refreshAuthTokenRequester.requestAuthTokenRefresh();
            } catch (InvalidAuthCredentialsException e) {
                /* Treated as a failed request */
            }

            return httpErrorCode == 0;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so onDestroy does not try to cancel a task that has already finished.
            mRefreshAuthTokenRequesterTask = null;
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (success) {
                /* Sign in again with the refreshed token */
                BatteryChargerApplication application =
                        (BatteryChargerApplication) getActivity().getApplicationContext();
                UserDetails userFromFirstRequest = application.getUserDetails();

                // The new sign-in reuses the user details and remember-me flag already held by the
                // application object.
                boolean rememberMe = userFromFirstRequest.getRememberMe();
                mTokenSigninRequesterTask = new TokenSigninRequesterTask(userFromFirstRequest, rememberMe);
                // Chains the next step; the profile fetch starts only when this sign-in succeeds.
                mTokenSigninRequesterTask.execute((Void) null);
            } else {
                /* Log the user out and go back to the login screen */
                HomeScreenActivity homeScreenActivity = (HomeScreenActivity) (getActivity());
                homeScreenActivity.userLoggedOut();
                // A failed refresh ends the session: the host is told the user is logged out, and
                // the login activity is launched.
                homeScreenActivity.launchActivity(homeScreenActivity,
                        LoginActivity.class, true);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when onDestroy cancels the task, so neither sign-in
            // nor logout happens; it only closes the spinner.
            mRefreshAuthTokenRequesterTask = null;
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }

    /**
     * Represents an asynchronous sign in request using the token as credential
     */
    public class TokenSigninRequesterTask extends AsyncTask<Void, Void, Boolean> {
        private final UserDetails mUserFromFirstRequest;
        private final boolean mRememberMe;

        /**
         * Takes the details and flag captured on the UI thread, so doInBackground does not read
         * the application object itself.
         */
        TokenSigninRequesterTask(UserDetails userFromFirstRequest, final boolean rememberMe) {
            mUserFromFirstRequest = userFromFirstRequest;
            mRememberMe = rememberMe;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* Sign in with the token as credential */
            TokenSigninRequester tokenSigninRequester = new TokenSigninRequester(mContext.getApplicationContext());
            int httpErrorCode = -1;
            try {
                // As with the refresh, any exception leaves the code at -1, which counts as
                // failure.
                httpErrorCode = tokenSigninRequester.requestTokenSignIn(mUserFromFirstRequest, mRememberMe);
            } catch (InvalidAuthCredentialsException e) {
                /* Treated as a failed request */
            }

            return httpErrorCode == 0;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTokenSigninRequesterTask = null;
            // On success the profile is fetched with the new credentials; on failure the user is
            // logged out the same way as after a failed refresh.
            if (success) {
                /* Move on to getting profile data */
                requestProfileData();
            } else {
                /* Log the user out and go back to the login screen */
                HomeScreenActivity homeScreenActivity = (HomeScreenActivity) (getActivity());
                homeScreenActivity.userLoggedOut();
                homeScreenActivity.launchActivity(homeScreenActivity,
                        LoginActivity.class, true);
            }
        }

        @Override
        protected void onCancelled() {
            // Also closes the spinner, although the refresh step has usually already dismissed it.
            mTokenSigninRequesterTask = null;
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }

    /**
     * Represents an asynchronous task used to log out of the app
     */
    public class LogoutRequesterTask extends AsyncTask<Void, Void, Boolean> {

        public String mErrorResponseMessage;

        private Context mTaskContext;

        LogoutRequesterTask(Context context) {
            mTaskContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            LogoutRequester logoutRequester = new LogoutRequester(mTaskContext);
            int httpErrorCode = -1;

            try {
                httpErrorCode = logoutRequester.requestLogout();
            } catch (InvalidAuthCredentialsException e) {
                // Treated as a failed request
            }

            return httpErrorCode == 0;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Logout always finishes locally: finishLogout runs whatever the server returned,
            // because success is not checked.
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            finishLogout();
            mLogoutRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            // Cancellation only clears the reference; the spinner is left as it is and no
            // navigation happens.
            mLogoutRequesterTask = null;
        }
    }

    /**
     * Represents an asynchronous task used to get user data
     */
    public class RetrieveProfileRequesterTask extends AsyncTask<Void, Void, Boolean> {

        public String mErrorResponseMessage;

        private Context mTaskContext;

        RetrieveProfileRequesterTask(Context context) {
            mTaskContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mErrorResponseMessage = null;
            // Built from the context passed in at creation, which requestProfileData sets to the
            // host activity.
            RetrieveProfileRequester profileRequester = new RetrieveProfileRequester(mTaskContext);
            int httpErrorCode = -1;

            try {
                httpErrorCode = profileRequester.requestProfile();
            } catch (InvalidAuthCredentialsException e) {
                // An exception leaves the code at -1, which the switch below treats as failure.
                e.printStackTrace();
            }

            // Only 0 falls through to copying the values; 1 and every other code return false
            // before any fragment field is changed.
            switch (httpErrorCode) {
                case 0:
                    /* Profile retrieved */
                    break;

                case 1:
                default:
                    return false;
            }
            // Written on the background thread; AsyncTask makes these writes visible to
            // onPostExecute on the UI thread, which then reads them in populateTextFields.
            mEmail = profileRequester.mEmail;
            mFirstName =  profileRequester.mFirstName;
            mLastName = profileRequester.mLastName;
            mPhone = profileRequester.mPhone;
            mZipcode = profileRequester.mZipcode;
            mStatus = profileRequester.mStatus;
            mOldPassword = profileRequester.mOldPassword;
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The spinner is closed before the result is shown, on both success and failure.
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            if (success) {
                populateTextFields();
            } else {
                // The message passed here becomes the second line under the heading built in
                // showErrorAlert.
                showErrorAlert("Could not retrieve user profile");
            }
            // Cleared last, after the result has been handled.
            mRetrieveProfileRequesterTask = null;
        }

        @Override
        protected void onCancelled() {
            mRetrieveProfileRequesterTask = null;
        }
    }

    /**
     * Represents an asynchronous task used to delete user account
     */
    public class DeleteAccountRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private Context mTaskContext;

        DeleteAccountRequesterTask(Context context) {
            mTaskContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            /* Request deletion of the user account */
            DeleteAccountRequester deleteAccountRequester = new DeleteAccountRequester(mContext);
            int httpErrorCode = -1;
            try {
                httpErrorCode = deleteAccountRequester.requestAccountDeletion();
            } catch (InvalidAuthCredentialsException e) {
                /* Treated as a failed request */
            }

            // The starting value is always overwritten: code 0 gives true, and any other code,
            // including -1 after an exception, gives false.
            boolean deleteSuccess = true;
            switch (httpErrorCode) {
                /* Only 0 means success */
                case 0:
                    deleteSuccess = true;
                    break;
                default:
                    deleteSuccess = false;
                    break;
            }

            return deleteSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the dialogs are shown, so the reference never points at a finished
            // task.
            mDeleteAccountRequesterTask = null;
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
            // Success leads to a dialog whose OK sends the user to login; failure leads to a
            // dialog that only closes.
            if (success) {
                /* Move on to show user success! */
                showDeleteAccountSucceededAndGoToLoginScreen();
            } else {
                showDeleteAccountFailed();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation closes the spinner without showing either result dialog.
            mDeleteAccountRequesterTask = null;
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }
}
