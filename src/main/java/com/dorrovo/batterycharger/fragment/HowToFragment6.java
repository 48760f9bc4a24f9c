/*
 * Builds the sixth tutorial page. As on the other pages, it sets the caption typeface, halves the
 * bottom area after layout, and records the image id. It also adds a button that opens the
 * device's local web page in an external viewer app.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneren.smartcharger.R;

public class HowToFragment6 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_how_to_6, container, false);
        ((TextView) mRootView.findViewById(R.id.textView)).setTypeface(getTypeFace());

        // Getting the height needs a measured root, so the work waits for global layout and is
        // then posted to run after that pass.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division: a 1080 px page gives 540 px, and 1081 px also gives
                        // 540 px.
                        int height = mRootView.getHeight() / 2;
                        RelativeLayout bottomView = mRootView.findViewById(R.id.bottom_view);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                        params.height = height;
                        bottomView.setLayoutParams(params);
                    }
                });
            }
        });

        // Local address of the device's web page
        final String HOTSPOT_URL = "172.18.0.1";
        // The scheme is put in front of the host constant to make a full http URL that Uri.parse
        // can read.
        final String PROTOCOL = "http://";

        Button launchWebBrowserButton = mRootView.findViewById(R.id.launch_web_browser_button);
        launchWebBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.format gets no arguments, so it returns the joined text unchanged as long
                // as that text has no % sign.
                String concatenatedURLString = String.format(PROTOCOL+HOTSPOT_URL);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(concatenatedURLString));
                // ACTION_VIEW with an http URI is handled by whatever app on the device can view
                // web links; if no app can, startActivity throws ActivityNotFoundException.
                startActivity(browserIntent);
            }
        });

        mImageView = mRootView.findViewById(R.id.top_image_view);
        // Only the id is stored; this method never sets it on mImageView.
        mImageResourceId = R.drawable.how_to_5_image;

        return mRootView;
    }
}
