/*
 * Builds the eighth tutorial page by inflating its layout, setting the caption typeface, and
 * recording its image id. The bottom area is sized to half the page height once layout gives the
 * root a real size.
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

import com.galneren.smartcharger.R;

public class HowToFragment8 extends HowToFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_how_to_8, container, false);
        ((TextView) mRootView.findViewById(R.id.textView)).setTypeface(getTypeFace());


        // Global layout runs after measuring, and the posted task runs after that pass, so the
        // height is read only once it is known.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division: a 960 px page gives 480 px, and 961 px also gives 480
                        // px.
                        int height = mRootView.getHeight() / 2;
                        // bottom_view must have a RelativeLayout parent, or the params cast below
                        // throws ClassCastException.
                        RelativeLayout bottomView = mRootView.findViewById(R.id.bottom_view);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                        params.height = height;
                        bottomView.setLayoutParams(params);
                    }
                });
            }
        });


        mImageView = mRootView.findViewById(R.id.top_image_view);
        // The id is only stored in the field; nothing here shows the drawable.
        mImageResourceId = R.drawable.how_to_7_image;

        return mRootView;
    }
}
