/*
 * Once the splash handler calls back, a worker thread sets up the Cognito client. If the app holds
 * a user with a non-null foundry user name, it registers that name as a developer login and
 * refreshes the token. It then reads three session flags, each left false when its read throws,
 * and posts to the UI thread to pick one next screen. The order is the terms intro, then the
 * get-started screen, then the home screen, and otherwise login. The splash handler's removeSplash
 * runs on Back and on destroy.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.cognitoauth.devauth.DeveloperAuthenticationProvider;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.handler.SplashScreenHandler;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

/**
 * Splash screen that decides which screen to open first.
 */
public class SplashScreenActivity extends BaseFragmentActivity {

    private final String TAG = SplashScreenActivity.class.getSimpleName();

    private SplashScreenHandler mSplashScreenHandler;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        removeTitleBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mActivity = this;
        mSplashScreenHandler = new SplashScreenHandler(iSplashHandler);
        mSplashScreenHandler.startSplash();
    }

    SplashScreenHandler.ISplashHandler iSplashHandler = new SplashScreenHandler.ISplashHandler()
    {
        @Override
        public void handleSplashMessage()
        {
            // A plain thread keeps Cognito setup and token refresh off the main thread; only the
            // final screen choice returns to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CognitoSyncClientManager.init(SplashScreenActivity.this);

                    // Stays null when there is no stored user or no user name, which rules out the
                    // home screen below.
                    String cognitoToken = null;

                    UserDetails user = ((BatteryChargerApplication)getApplicationContext()).getUserDetails();
                    if(user != null) {


                        String fbUserID = user.getFoundryUserName();
                        if (fbUserID != null) {
                            // The login is keyed by the provider's own name, and refresh is called
                            // after it so the token covers this user. Both calls cast the identity
                            // provider to DeveloperAuthenticationProvider.
                            CognitoSyncClientManager.addLogins(
                                    ((DeveloperAuthenticationProvider) CognitoSyncClientManager
                                            .getCredentialsProvider().getIdentityProvider()).getProviderName(),
                                    fbUserID);
                            cognitoToken = ((DeveloperAuthenticationProvider) CognitoSyncClientManager
                                    .getCredentialsProvider().getIdentityProvider()).refresh();
                        }
                    }
                    // Only whether a token exists is logged, not its value.
                    Log.d(TAG, "cognitoToken present = " + (cognitoToken != null));
                    Boolean isLoggedIn = false;
                    Boolean hasAcceptedTerms = false;
                    // A failure here is swallowed without a trace and leaves the user treated as
                    // logged out; the next two reads print their stack traces instead.
                    try {
                        isLoggedIn = SessionUtils.getInstance(getApplicationContext()).isUserLoggedIn();
                    } catch (Exception e) {}

                    try {
                        hasAcceptedTerms = SessionUtils.getInstance(getApplicationContext()).hasAcceptedFirstLaunchTerms();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Boolean isQuickStartOver = false;
                    try {
                        isQuickStartOver = SessionUtils.getInstance(getApplicationContext()).isQuickStartShown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Log.d(TAG, "isLoggedIn = " + isLoggedIn);
                    // The flags are reassigned above, so final copies are needed before the
                    // anonymous Runnable can read them.
                    final Boolean finalHasAcceptedInitialTerms = hasAcceptedTerms;
                    final Boolean finalIsQuickStartOver = isQuickStartOver;
                    final Boolean finalIsLoggedIn = isLoggedIn;
                    final String finalCognitoToken = cognitoToken;
                    // UI thread to start activity on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After Back the splash is finishing and opens nothing.
                            if (isFinishing()) {
                                return;
                            }
                            // For example, terms accepted, quick start shown and logged in, but
                            // with no token, falls through to the login screen.
                            if (!finalHasAcceptedInitialTerms) {
                                launchActivity(mActivity, IntroTerms1Activity.class, true);
                            } else if (!finalIsQuickStartOver) {
                                launchActivity(mActivity, GetStartedActivity.class, true);
                            } else if(finalIsLoggedIn && finalCognitoToken != null) {
                                if (finalIsLoggedIn && finalCognitoToken != null ) {
                                    launchActivity(mActivity, HomeScreenActivity.class, true);

                                }
                            } else {
                                launchActivity(mActivity, LoginActivity.class, true);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public void onBackPressed()
    {
        // removeSplash is called before the default Back handling runs.
        mSplashScreenHandler.removeSplash();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        mSplashScreenHandler.removeSplash();
        super.onDestroy();
    }
}
