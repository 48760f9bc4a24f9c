/*
 * Shows the quick-start screen once; its continue button records in SessionUtils that the quick
 * start was shown and then opens LoginActivity.
 */
package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

public class QuickStartActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView mButtonText;
    private RelativeLayout mRegistrationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_start);

        hideActionBar();
        configureCustomRoundedButton();
    }


    private void configureCustomRoundedButton() {

        mRegistrationButton = findViewById(R.id.continue_button);
        // Looked up from the activity's whole view tree rather than inside the button, so it takes
        // the first view there with the id button_name.
        mButtonText = findViewById(R.id.button_name);

        mButtonText.setText(getString(R.string.continue__));
        mRegistrationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {

            case R.id.continue_button:
                // The shown flag is stored before LoginActivity is launched, with true as
                // launchActivity's third argument.
                SessionUtils sessionUtils = SessionUtils.getInstance(getApplicationContext());
                sessionUtils.setQuickStartShown();
                launchActivity(this, LoginActivity.class, true);
                break;

        }
    }
}
