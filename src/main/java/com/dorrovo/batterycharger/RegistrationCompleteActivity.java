/*
 * Shows a registration-complete screen until the splash handler calls back. It then opens the home
 * screen as the only activity in a new task and closes itself. The handler is started once in
 * onCreate, and its removeSplash is called both when Back is pressed and when the activity is
 * destroyed.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrovo.batterycharger.handler.SplashScreenHandler;
import com.galneren.smartcharger.R;

public class RegistrationCompleteActivity extends BaseFragmentActivity{
    private final String TAG =RegistrationCompleteActivity.class.getSimpleName();
    private SplashScreenHandler mSplashScreenHandler;
    private Activity  mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeTitleBar();
        setContentView(R.layout.activity_registration_complete);
        mActivity = this;
        // The callback field is set when the activity object is constructed, so it is ready here
        // before startSplash runs.
        mSplashScreenHandler = new SplashScreenHandler(iSplashHandler);
        mSplashScreenHandler.startSplash();
    }

    SplashScreenHandler.ISplashHandler iSplashHandler = new SplashScreenHandler.ISplashHandler()
    {
        @Override
        public void handleSplashMessage()
        {
            Intent intent = new Intent(mActivity, HomeScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the existing task first, so Back from the
            // home screen cannot return to the registration screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            mActivity.startActivity(intent);
            if(mActivity != null){
                mActivity.finish();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        removeSplash();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        removeSplash();
    }

    private void removeSplash()
    {
        mSplashScreenHandler.removeSplash();
    }
}
