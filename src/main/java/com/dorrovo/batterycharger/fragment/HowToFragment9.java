/*
 * Builds the last tutorial page, which also ends the tutorial. Like the other pages, it sets the
 * caption typeface, halves the bottom area after layout, and records its image id. Its button
 * records in SessionUtils that the quick start has been shown. It then opens the login screen or
 * the home screen, depending on whether a user is logged in, and closes the hosting activity.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.HowToActivity;
import com.dorrovo.batterycharger.LoginActivity;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

public class HowToFragment9 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_how_to_9, container, false);
        ((TextView) mRootView.findViewById(R.id.textView)).setTypeface(getTypeFace());


        // The resize waits for global layout so the root has a real height, and post runs it after
        // that pass. A 1200 px page gives 600 px.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = mRootView.getHeight() / 2;
                        RelativeLayout bottomView = mRootView.findViewById(R.id.bottom_view);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                        params.height = height;
                        bottomView.setLayoutParams(params);
                    }
                });
            }
        });

        mImageView = mRootView.findViewById(R.id.top_image_view);
        // Only the id is stored; this method never sets it on mImageView.
        mImageResourceId = R.drawable.how_to_8_image;

        // The button's click is the only path in this file that leaves the tutorial.
        Button loginButton = mRootView.findViewById(R.id.button);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mark the tutorial as seen and move on.
                markTutorialAsSeenAndAdvanceToNextScreen();
            }
        });

        return mRootView;

    }

    /**
     * The seen flag is written before the routing, so it is saved whichever screen opens next.
     */
    public void markTutorialAsSeenAndAdvanceToNextScreen() {
        // The cast throws if the host is not a HowToActivity, and the next line fails if the
        // fragment is detached and getActivity returns null.
        Activity activity = (HowToActivity) getActivity();
        SessionUtils.getInstance(activity.getApplicationContext()).setQuickStartShown();

        // Stays false if the session check throws, so any error there sends the user to login.
        boolean isUserLoggedIn = false;
        try {
            isUserLoggedIn = SessionUtils.getInstance(activity.getApplicationContext()).isUserLoggedIn();
        } catch (Exception e ) {

        }
        // The two conditions are opposites, so exactly one launch runs.
        if (!isUserLoggedIn) {
            launchActivity(activity, LoginActivity.class, true);
        } else if (isUserLoggedIn) {
            launchActivity(activity, HomeScreenActivity.class, true);
        }

    }

    /**
     * Starts the target screen with a fade in and fade out. When isFinish is true, it closes the
     * calling activity, so pressing Back does not return to the tutorial.
     */
    protected void launchActivity(Activity activity, Class<? extends Activity> activityClass, boolean isFinish) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
        // The fade pair is applied right after the start and finish calls so that it covers that
        // transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
