package com.dorrovo.batterycharger;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galneren.smartcharger.R;

/**
 * Fades and scales the top image of each tutorial page while the page itself slides normally.
 */
public class TutorialPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		ImageView imageView = view.findViewById(R.id.top_image_view);

		int pageWidth = view.getWidth();

		// Position is the page offset in page widths: 0 is centered, -1 is one page to the left
		// and 1 is one page to the right.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			imageView.setAlpha(0);

		} else if (position <= 0) { // [-1,0]
			// This page is moving out to the left
			imageView.setAlpha(1);
			imageView.setTranslationX(0f);
			imageView.setScaleX(1);
			imageView.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			// This page is moving in from the right
			imageView.setAlpha(1 - position);
			// Moving by -pageWidth times position cancels the page slide, so the image stays in
			// place while it fades in.
			imageView.setTranslationX(-pageWidth * position);

			// Scale goes from MIN_SCALE at position 1 to 1 at position 0; for example at 0.5 it is
			// 0.75 + 0.25 * 0.5 = 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			imageView.setScaleX(scaleFactor);
			imageView.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			imageView.setAlpha(0);
		}
	}

	/**
	 * Same curve applied to the whole page view rather than only its image.
	 */
	public void xtransformPage(View view, float position) {
		Log.e("XXX", "transformPage, position = " + position);

		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 0) { // [-1,0]
			// This page is moving out to the left
			view.setAlpha(1);
			view.setTranslationX(0f);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			// This page is moving in from the right
			view.setAlpha(1 - position);
			view.setTranslationX(-pageWidth * position);

			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
