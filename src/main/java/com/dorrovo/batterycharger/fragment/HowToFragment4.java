/*
 * Builds the fourth tutorial page: it inflates the page, sets the caption typeface, and records
 * its image id. A layout listener resizes the bottom area to half the measured page height.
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

public class HowToFragment4 extends HowToFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_how_to_4, container, false);

		((TextView) mRootView.findViewById(R.id.textView)).setTypeface(getTypeFace());

		// The resize is deferred with post so the params change happens after the layout pass that
		// triggered this callback.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override public void onGlobalLayout()
			{
				mRootView.post(new Runnable() {
					@Override
					public void run() {
						// For example, 1334 px gives 667 px and 1335 px also gives 667 px, because
						// integer division drops the remainder.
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
		// The id is only kept in the field; nothing here loads the drawable.
		mImageResourceId = R.drawable.how_to_3_image;

		return mRootView;
	}
}
