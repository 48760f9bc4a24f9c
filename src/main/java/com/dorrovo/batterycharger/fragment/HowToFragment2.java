/*
 * Builds the second tutorial page with a fixed caption and image. The layout is inflated, the
 * caption gets the shared typeface, and after layout the bottom area is set to half the page
 * height.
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

public class HowToFragment2 extends HowToFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_how_to_2, container, false);

		TextView textView= mRootView.findViewById(R.id.textView);

		textView.setTypeface(getTypeFace());

		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override public void onGlobalLayout()
			{
				// The resize runs as a posted task so it happens after the layout pass that fired
				// this callback.
				mRootView.post(new Runnable() {
					@Override
					public void run() {
						// For example, an 800 px page gives a 400 px bottom area; an odd height
						// loses its last pixel.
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
		// Only the id is recorded; nothing in this method loads it into the image view.
		mImageResourceId = R.drawable.how_to_1_5_image;

		return mRootView;
	}
}
