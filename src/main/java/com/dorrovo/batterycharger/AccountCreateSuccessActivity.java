/*
 * Confirms a newly created account by showing the address from the "emailAddress" intent extra and
 * lets the user ask the server to resend the verification mail. Tapping the resend text shows a
 * progress view and starts ResendAccountCreateMailRequesterTask. The task calls the requester on a
 * background thread, then on the main thread closes the progress view and shows a success or
 * failure alert. The mProgressDialog and mResendAccountCreateMailRequesterTask fields are shared
 * between the click handler and the task callbacks, and the task clears its own reference when it
 * ends. The home image in the custom action bar opens LoginActivity.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.ResendAccountCreateMailRequester;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

public class AccountCreateSuccessActivity extends BaseFragmentActivity implements View.OnClickListener{


    private TextView mHeadingTextView,mEmailAddressTextView,mResendVerificationEmailTextView;
    private ProgressView mProgressDialog;
    private ResendAccountCreateMailRequesterTask mResendAccountCreateMailRequesterTask;
    private String mEmailAddress;
    private final String TAG = "AccountCreateSuccessActivity";
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before settingActionBar, which inflates the title view with it.
        mContext = this;

        mEmailAddress = getIntent().getStringExtra("emailAddress");
        setContentView(R.layout.activity_account_create_success);
        // initComponent has to follow setContentView so findViewById finds the views, and it must
        // run before mEmailAddressTextView is filled below.
        initComponent();
        settingActionBar();

        mEmailAddressTextView.setText(mEmailAddress);

    }

    private void initComponent() {

        mHeadingTextView = findViewById(R.id.heading);
        mEmailAddressTextView = findViewById(R.id.email_address);
        mResendVerificationEmailTextView = findViewById(R.id.resend_verification_email);

        mResendVerificationEmailTextView.setOnClickListener(this);

        mHeadingTextView.setTypeface(getTypeFace());

    }

    /**
     *
     * @return Type Face
     */
    public Typeface getTypeFace() {

        // Loads the font from the app's assets again on each call.
        return Typeface.createFromAsset(getApplicationContext().getAssets(),
                "SofiaSans-BoldItalic.ttf");
    }

    private void settingActionBar() {

        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setHomeButtonEnabled(false);

        Drawable bg = getResources().getDrawable(R.drawable.title_background_modified);
        getActionBar().setBackgroundDrawable(bg);

        View customActionBarView = View.inflate(mContext, R.layout.activity_detail_title, null);

        ImageView imageViewHome = customActionBarView.findViewById(R.id.imageViewHome);

        ImageView imageViewSetting = customActionBarView.findViewById(R.id.imageViewSetting);
        // INVISIBLE hides the settings image but keeps its space in the title layout.
        imageViewSetting.setVisibility(View.INVISIBLE);


        imageViewHome.setOnClickListener(this);

        getActionBar().setCustomView(customActionBarView);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.resend_verification_email:

                // Each tap creates a new ProgressView and overwrites the field, so closeDialog
                // only dismisses the most recent one.
                mProgressDialog = new ProgressView(this, getString(R.string.please_wait_dialog_message));
                mProgressDialog.show();
                mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(mEmailAddress);
                // Passes one null argument, which doInBackground ignores; the address comes from
                // the task's constructor.
                mResendAccountCreateMailRequesterTask.execute((Void) null);

                break;

            case R.id.imageViewHome:
                launchActivity(this, LoginActivity.class, true);
                break;

            case R.id.learn_more_image:
                showWebSite();
                break;
        }
    }

    private void showWebSite() {

        // Opens the URL from the visit_website_url string resource in whatever app handles
        // ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url)));
        startActivity(intent);
    }

    private void closeDialog() {

        // The task can finish when no progress view was created, for example when
        // resendVerificationEmail starts it, so the null check is needed.
        if(mProgressDialog != null){

            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }


    /**
     * Starts the resend without a progress view, and only when the address is non-null and
     * non-empty.
     */
    public void resendVerificationEmail() {

        if(mEmailAddress != null && mEmailAddress.length() != 0){

            mResendAccountCreateMailRequesterTask = new ResendAccountCreateMailRequesterTask(mEmailAddress);
            mResendAccountCreateMailRequesterTask.execute((Void) null);
        }
    }


    /**
     * Asynchronous task that asks the server to send the account creation e-mail again.
     */
    public class ResendAccountCreateMailRequesterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        ResendAccountCreateMailRequesterTask(String email) {
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            ResendAccountCreateMailRequester lRequester = new ResendAccountCreateMailRequester(getApplicationContext());
            // Stays -1 when the request throws InvalidAuthCredentialsException, so that case
            // counts as a failure.
            int lReturnCode = -1;

            try {

                lReturnCode = lRequester.requestAnotherAccountCreateMail(mEmail);

            } catch (InvalidAuthCredentialsException e) {

            }

            // Only a return code of 0 means success; any other code, including the -1 default,
            // means failure.
            if (lReturnCode == 0) {

                return true;

            } else {

                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Clears the field once the task has finished, so it no longer points at a completed
            // task.
            mResendAccountCreateMailRequesterTask = null;

            if (success) {

                closeDialog();
                resendAccountCreateMailRequestSucceeded();

            } else {

                closeDialog();
                // Passes an empty message; the failure alert shows its fixed title either way.
                resendAccountCreateMailRequestFailed("");
            }
        }

        @Override
        protected void onCancelled() {

            // After a cancel, onCancelled runs instead of onPostExecute, so the progress view must
            // be closed here as well.
            mResendAccountCreateMailRequesterTask = null;
            closeDialog();
        }
    }


    public void resendAccountCreateMailRequestSucceeded() {

        AlertDialog lAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Sent e-mail again.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // Does nothing; pressing the button only dismisses the alert.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }

    public void resendAccountCreateMailRequestFailed(String lErrorMessage) {

        AlertDialog lAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Request to send another e-mail failed.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }
}
