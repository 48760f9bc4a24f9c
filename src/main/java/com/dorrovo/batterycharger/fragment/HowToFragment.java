/*
 * Shows a single drawable in an image view, decoded at a reduced size to save memory. Nothing here
 * assigns the protected fields, so the image view and resource id must be set before onResume.
 * onResume decodes and sets the image, and a tap on the image restores full opacity and reloads
 * it.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galneren.smartcharger.R;

public class HowToFragment extends Fragment implements View.OnClickListener 
{
	
	protected ViewGroup mRootView;
	
	protected ImageView mImageView;
	
	protected int mImageResourceId;
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		loadImage();
		if (null != mImageView)
		{
			mImageView.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.top_image_view:
			if(null != mImageView)
			{
				mImageView.setAlpha(1.0f);
				loadImage();
								
			}			
			break;

		default:
			break;
		}
	}
	
	public Typeface getTypeFace()
	{
		// Loads the font from assets on every call, and needs the fragment to be attached for
		// getContext.
		return Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
	}
	
	/**
	 * Doubles the sample size while both half dimensions, divided by it, still exceed the target.
	 * Example for 1200x1000 to 300x246: the halves are 600x500; 600/1>300 and 500/1>246 give 2,
	 * then 600/2=300 is not >300, so the result is 2 and decoding yields 600x500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	   int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {

	     final int halfHeight = height / 2;
	     final int halfWidth = width / 2;

	        
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) 
	        {
	            inSampleSize *= 2;
	       }
	    }

	 return inSampleSize;
	 }
	

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) 
	{
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	 // The first pass fills only outWidth and outHeight without allocating pixels; the second pass
	 // decodes for real with the computed sample size.
	 options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public void loadImage()
	{
		try 
	    {
		  // An out-of-memory error leaves the previous image in place and is only logged.
		  final Bitmap bitmap = decodeSampledBitmapFromResource(getResources(), mImageResourceId, 300, 246);
		  mImageView.setImageBitmap(bitmap);
	    } 
	    catch(OutOfMemoryError ooe) 
	    {
	        Log.e("HTF", "Caught OOM");
	    }
		
	}
	
	public void clearImage()
	{	
	   mImageView.setImageBitmap(null);
	}
}
