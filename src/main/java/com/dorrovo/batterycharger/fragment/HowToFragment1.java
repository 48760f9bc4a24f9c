/*
 * Builds the first tutorial page by inflating its layout, giving the caption the shared typeface,
 * sizing the bottom area once the page has been measured, and choosing the top image id. One
 * session flag from SessionUtils switches both the caption and the image, so the two checks have
 * to stay in step.
 */
package com.dorrovo.batterycharger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

public class HowToFragment1 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_how_to_1, container, false);

        TextView textView = mRootView.findViewById(R.id.textView);
        // When the flag is false, the caption keeps the text written in the layout file.
        if (SessionUtils.sharedInstance().isSetupMonitor()) {
            textView.setText("CONNECT THE BATTERY MONITOR TO THE BATTERY\n\n(Swipe from right to left to advance through these instructional screens)");
        }
        textView.setTypeface(getTypeFace());


        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override public void onGlobalLayout()
            {
                // Posting defers the resize until the current layout pass has finished, so the new
                // params are applied in a later pass.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division rounds down: a 1201 px page gives a 600 px bottom area.
                        // The cast below needs bottom_view to sit directly inside a
                        // RelativeLayout.
                        int height = mRootView.getHeight()/2;
                        RelativeLayout bottomView = mRootView.findViewById(R.id.bottom_view);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                        params.height = height;
                        bottomView.setLayoutParams(params);
                    }
                });
            }
        });


        mImageView = mRootView.findViewById(R.id.top_image_view);
        if (SessionUtils.sharedInstance().isSetupMonitor()) {
            // Only the drawable id is stored here; this method never sets it on mImageView.
            mImageResourceId = R.drawable.connect_monitor_img;
        } else {
            mImageResourceId = R.drawable.how_to_1_image ;

        }



        return mRootView;
    }
}
