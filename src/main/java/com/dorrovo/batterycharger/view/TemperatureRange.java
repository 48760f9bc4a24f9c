/*
 * Draws a horizontal row of filled circles across the view's vertical middle, one for each colour
 * in the color_array resource, as a temperature colour key. The circle radius comes from a device
 * code and is scaled by screen density. Circles are spaced three radii apart, with three sitting
 * to the left of the centre.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.galneren.smartcharger.R;

/**
 * This class is for displaying complete temperature color indicator
 * details for user.
 */
public class TemperatureRange extends View {


    private Paint paint;
    private int[] mColor;
    private Context mContext;

    private int mRadius;
    private int mCircleRadius;

    public TemperatureRange(Context context) {
        super(context);
        this.mContext = context;
        // The colour array is read once, and its length sets how many circles are drawn; fewer
        // than four colours leaves only left-of-centre circles.
        mColor = mContext.getResources().getIntArray(R.array.color_array);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = getWidth();
        // Despite the name, this is half the height, which is the y of each circle's centre.
        int canvasHeight = getHeight() / 2;
        setRadius();
        // Scales the radius by screen density; for example, mRadius 6 at density 2 gives 12
        // pixels.
        mCircleRadius = (int) (mRadius * getResources().getDisplayMetrics().density);

        // The first circle sits eight radii left of the centre. With r = 12 and width 400, centres
        // fall at 104, 140, 176, then 212, 248, 284.
        int xPos = (canvasWidth / 2) - (mCircleRadius * 8);

        // The fourth circle restarts just right of the center.
        for (int i = 0; i < mColor.length; i++) {
            paint.setColor(mColor[i]);
            if (i == 3) {
                // This equals the value left by the i < 3 steps (centre - 8r + 9r), so the reset
                // does not shift the spacing.
                xPos = (canvasWidth / 2) + mCircleRadius;
                canvas.drawCircle(xPos, canvasHeight, mCircleRadius, paint);
            }
            if (i < 3) {
                canvas.drawCircle(xPos, canvasHeight, mCircleRadius, paint);
                xPos += (mCircleRadius * 3);
            }
            if (i > 3) {
                // For circles after the fourth, the step comes before drawing, since xPos still
                // holds the fourth circle's centre.
                xPos += (mCircleRadius * 3);
                canvas.drawCircle(xPos, canvasHeight, mCircleRadius, paint);
            }
        }
    }

    private void setRadius() {
        // The device code decides the radius: 0 reads the circle_temp_rad dimension, 1 gives 6, 2
        // gives 7, and any other value gives 3.
        int device = BatteryChargerUtility.whichDevice(mContext);
        switch (device) {
            case 0:
                mRadius = (int) getResources().getDimension(R.dimen.circle_temp_rad);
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
}
