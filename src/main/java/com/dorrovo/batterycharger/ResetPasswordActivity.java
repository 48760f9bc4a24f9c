/*
 * Lets the user enter a recovery code and a new password twice for the email passed in by the
 * caller, which is shown in the instruction text. A tap on the reset button hides the keyboard and
 * validates the fields in order, showing a toast for the first problem. When everything passes,
 * the progress spinner is shown. A tap on the free area only hides the keyboard.
 */
package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.SofiaSansExtraBoldTextView;
import com.galneren.smartcharger.R;

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = ResetPasswordActivity.class.getSimpleName();

    private LinearLayout mResetPasswordFreeSpace;
    private EditText mRecoveryCode;
    private EditText mPassword;
    private EditText mRePassword;
    private RelativeLayout mResetPasswordButton;
    private ProgressView mProgressDialog;
    /**
     * Comes from the intent extra keyed by EMAIL. A missing extra leaves it null, and the string
     * formatting then writes "null" into the instruction text.
     */
    private String mEmailAddress;
    private SofiaSansExtraBoldTextView mRecoveryCodeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        hideActionBar();
        getIntentData();
        referencingComponent();
    }

    private void getIntentData() {
        mEmailAddress = getIntent().getStringExtra(EMAIL);
    }


    private void referencingComponent() {
        mResetPasswordFreeSpace = findViewById(R.id.resetpasswordfreeSapce);
        mRecoveryCode = findViewById(R.id.recovery_code);
        mRecoveryCodeContent = findViewById(R.id.recovery_code_content);
        mPassword = findViewById(R.id.password);
        mRePassword = findViewById(R.id.repassword);
        setPasswordFieldTransformation(mPassword);
        setPasswordFieldTransformation(mRePassword);
        mProgressDialog = new ProgressView(this, getString(R.string.reset_dialog_message));
        configureCustomRoundedButton();
        setComponentListener();
        setPreData();
    }

    private void setPreData() {
        // The string resource takes the email as its format argument.
        mRecoveryCodeContent.setText(getString(R.string.reset_password_content, mEmailAddress));
    }

    private void setComponentListener() {
        mResetPasswordFreeSpace.setOnClickListener(this);
    }

    private void configureCustomRoundedButton() {
        mResetPasswordButton = findViewById(R.id.reset_password_button);
        // The label is looked up inside the button layout, so its id only needs to be unique
        // within that layout.
        TextView buttonText = mResetPasswordButton.findViewById(R.id.button_name);
        buttonText.setText(getString(R.string.reset_password_button));
        mResetPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_password_button:
                hideKeyboard();
                // Checks run in order and stop at the first failure: recovery code, new password,
                // confirmation, each password's length, then equality. All values are trimmed, so
                // a field of spaces counts as empty.
                if (TextUtils.isEmpty(getRecoveryCode())) {
                    mRecoveryCode.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_recovery_code));
                } else if (TextUtils.isEmpty(getPassword())) {
                    mPassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.empty_new_password));
                } else if (TextUtils.isEmpty(getRePassword())) {
                    mRePassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.no_match_password_confrim));
                } else if (!ValidatePassword(mPassword.getText().toString().trim().length())) {
                    // ValidatePassword receives only the trimmed length, so this step judges
                    // length and nothing else; the confirmation gets the same check with its own
                    // message.
                    mPassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.password_length));
                } else if (!ValidatePassword(mRePassword.getText().toString().trim().length())) {
                    mRePassword.requestFocus();
                    BatteryChargerUtility.showToast(this, getString(R.string.confirm_password_length));
                } else if (!isPasswordEqual()) {
                } else {
                    // Reached only when isPasswordEqual returned true; on mismatch that method
                    // already showed its own toast and focused the password field, which is why
                    // the branch before this one is empty.
                    mProgressDialog.show();

                }
                break;
            case R.id.resetpasswordfreeSapce:
                hideKeyboard();
                break;
        }
    }

    /**
     * Compares trimmed entries with case-sensitive equals.
     */
    private boolean isPasswordEqual() {
        boolean isValid = false;
        if (getPassword().equals(getRePassword()))
            isValid = true;
        else {
            mPassword.requestFocus();
            BatteryChargerUtility.showToast(this, getString(R.string.no_match));
        }
        return isValid;
    }

    private String getRecoveryCode() {
        return mRecoveryCode.getText().toString().trim();
    }

    private String getPassword() {
        return mPassword.getText().toString().trim();
    }

    private String getRePassword() {
        return mRePassword.getText().toString().trim();
    }
}
