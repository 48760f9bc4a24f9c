/*
 * Fills one circle at the view's centre in the stored colour. Its radius is chosen from a device
 * code and multiplied by screen density on every draw.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrovo.batterycharger.util.BatteryChargerUtility;

/**
 * TempratureStat : This class is using for Displaying a single colored circle
 * for the specific color indication.
 * 
 */

public class TempratureStat extends View {

	private Paint paint;
	/**
	 * Defaults to 0, which is fully transparent ARGB, until setColor is called or the colour
	 * constructor is used.
	 */
	int color;
	private int mRadius;

	public TempratureStat(Context context) {
		super(context);
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public TempratureStat(Context context, int color) {
		super(context);
		// setColor only stores the field, so calling it before the Paint exists is fine.
		setColor(color);
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public TempratureStat(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the width, used as the circle's centre x.
		int canvasWidth = getWidth() / 2;
		int canvasHeight = getHeight() / 2;
		paint.setColor(getColor());
		setRadius();
        // For example, device code 1 on a density-3 screen gives a radius of 18 pixels.
        float radius = getResources().getDisplayMetrics().density * mRadius;
		canvas.drawCircle(canvasWidth, canvasHeight, radius, paint);
	}

	private void setRadius() {
		// Codes 0, 1 and 2 map to radii 5, 6 and 7; any other code gives 3.
		int device = BatteryChargerUtility.whichDevice(getContext());
		switch (device) {
		case 0:
			mRadius = 5;
			break;
		case 1:
			mRadius = 6;
			break;
		case 2:
			mRadius = 7;
			break;
		default:
			mRadius = 3;
			break;
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
