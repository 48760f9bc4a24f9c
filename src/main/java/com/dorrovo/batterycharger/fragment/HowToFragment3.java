/*
 * Builds the third tutorial page from its own layout and image id. The caption gets the shared
 * typeface, and once the page is measured its bottom area is resized to half the page height.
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

public class HowToFragment3 extends HowToFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_how_to_3, container, false);

		((TextView) mRootView.findViewById(R.id.textView)).setTypeface(getTypeFace());

		// Global layout fires after measuring, so getHeight no longer returns 0 when the posted
		// task reads it.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override public void onGlobalLayout()
			{
				mRootView.post(new Runnable() {
					@Override
					public void run() {
						// A 1000 px page gives 500 px. The cast below throws if bottom_view's
						// parent is not a RelativeLayout.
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
		// Only the id is stored; this method never applies it to mImageView.
		mImageResourceId = R.drawable.how_to_2_image;

		return mRootView;
	}
}
