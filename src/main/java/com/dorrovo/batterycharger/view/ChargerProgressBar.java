/*
 * Draws a round battery-charge indicator and centres the percentage as text over it. Each draw
 * rebuilds two vertical gradients from the view size, the percentage and the online flag, then
 * paints three concentric circles. The fill gradient goes under a black-to-transparent overlay,
 * and a white disc on top leaves only a ring. When offline, both gradients are built as if the
 * percentage were 0. Sizes come from onSizeChanged, so nothing sensible is drawn before the first
 * layout. The setters only store values, while invalidate posts the real redraw through a handler.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galneren.smartcharger.R;

import java.util.Locale;

public class ChargerProgressBar extends View {

    /**
     * Ring thickness in pixels, already scaled by density; the white disc's radius is the outer
     * radius minus this.
     */
    private float mInnerCircleRadius;
    private Paint mPaintGradientCircle, mPaintProgressCircle, mPaintInnerCircle, mPaintPercentageText;
    /**
     * Both stay 0 until onSizeChanged runs, which collapses every circle and gradient to the
     * origin.
     */
    private int measureWidth;
    private int measureHeight;
    private int mPercentage;
    /**
     * Both gradients are replaced on every draw rather than cached, so they always match the
     * current size and percentage.
     */
    private LinearGradient mInnerCircleGradient;
    private LinearGradient mOuterCircleGradient;
    private final String TAG = "ChargerProgressBar";
    private boolean mOnline;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, and
     * posted redraws run there.
     */
    private Handler mDrawHandler = new Handler();

    public ChargerProgressBar(Context context) {
        this(context, null);
    }

    public ChargerProgressBar(Context context, AttributeSet set) {
        super(context, set);
        init(context, set);
    }

    private void init(Context context, AttributeSet set) {
        mPaintGradientCircle = new Paint();
        mPaintProgressCircle = new Paint();
        mPaintInnerCircle = new Paint();
        mPaintPercentageText = new Paint();

        mPaintGradientCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintProgressCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintInnerCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintPercentageText.setFlags(Paint.ANTI_ALIAS_FLAG);
        setRadius();
        getAttr(context, set);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureWidth = w;
        measureHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChargerProgress(canvas);
        super.onDraw(canvas);
    }

    /**
     * Offline forces the percentage-0 colours and ring stops, whatever mPercentage holds.
     */
    private void drawChargerProgress(Canvas canvas) {
        if (isOnline())
        setOnlineGradient();
        else
        setOfflineGradient();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mPaintGradientCircle.setDither(true);
        mPaintProgressCircle.setDither(true);
        mPaintGradientCircle.setShader(mInnerCircleGradient);
        mPaintProgressCircle.setShader(mOuterCircleGradient);
        mPaintInnerCircle.setColor(Color.parseColor("#FFFFFF"));

        // All three circles share one centre and take their radius from the width only, using
        // integer division. For a width of 300 that is a radius of 100, and the white disc covers
        // 100 minus the ring thickness. Paint order matters: the overlay must follow the fill, and
        // the disc must come last to hollow out the ring.
        canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3,
                mPaintGradientCircle);
        canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3,
                mPaintProgressCircle);
        canvas.drawCircle(measureWidth / 2, measureHeight / 2, measureWidth / 3 - mInnerCircleRadius,
                mPaintInnerCircle);

        drawPercentage(canvas, mPaintPercentageText, getPercentage());
    }

    public void drawPercentage(Canvas canvas, Paint mPaintText, int percentage) {
        // For example, 75 becomes "75%"; Locale.ENGLISH keeps the digits ASCII in every locale.
        String mDrawText = String.format(Locale.ENGLISH, "%d", percentage)+"%";
        mPaintText.setColor(Color.BLACK);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(getValuefromResources(R.dimen.percentage_size));
        // This shifts the baseline so the glyph box is centred vertically. With an ascent of -30
        // and a descent of 10, the shift is 40/2 - 10 = 10 px below centre.
        float mYPos = (mPaintText.descent() - mPaintText.ascent()) / 2 - mPaintText.descent();
        RectF mBound = new RectF(0, 0, measureWidth, measureHeight);
        canvas.drawText(mDrawText, mBound.centerX(), mBound.centerY() + mYPos, mPaintText);

    }

    private void setOnlineGradient() {
        // The fill gradient spans gradient_height above and below the centre and mirrors outside
        // that band. The overlay gradient runs over the circle's full vertical diameter, from top
        // to bottom.
        mInnerCircleGradient = new LinearGradient(measureWidth / 2, measureHeight / 2 - getValuefromRes(R.dimen.gradient_height), measureWidth / 2, measureHeight / 2 + getValuefromRes(R.dimen.gradient_height), getGradientColor(getPercentage()), getColorDistribution(getPercentage()), Shader.TileMode.MIRROR);

        mOuterCircleGradient = new LinearGradient(measureWidth / 2, measureHeight / 2 - measureWidth / 3, measureWidth / 2, measureHeight / 2 + measureWidth / 3, getProgressGradientColor(), getProgressFloat(getPercentage()), Shader.TileMode.MIRROR);
    }

    private void setOfflineGradient() {
        mInnerCircleGradient = new LinearGradient(measureWidth / 2, measureHeight / 2 - getValuefromRes(R.dimen.gradient_height), measureWidth / 2, measureHeight / 2 + getValuefromRes(R.dimen.gradient_height), getGradientColor(0), getColorDistribution(0), Shader.TileMode.MIRROR);

        mOuterCircleGradient = new LinearGradient(measureWidth / 2, measureHeight / 2 - measureWidth / 3, measureWidth / 2, measureHeight / 2 + measureWidth / 3, getProgressGradientColor(), getProgressFloat(0), Shader.TileMode.MIRROR);
    }

    private int[] getProgressGradientColor() {
        return new int[]{Color.BLACK,Color.TRANSPARENT};
    }

    private int[] getGradientColor(int percentage) {
        // Both this method and getColorDistribution split at 80, so the colour and stop arrays
        // always have matching lengths (3 and 3, or 2 and 2). LinearGradient rejects arrays of
        // differing length.
        if (percentage >= 80)
            return new int[]{0xFF1CAF4D, 0xFFA8D050, 0xFFC8DF90};
        else
            return new int[]{0xFFF16531, 0xFFC4122F};
    }

    private float[] getColorDistribution(int percentage) {
        if (percentage >= 80)
            return new float[]{getValuefromRes(R.dimen.dark_green_proportion), getValuefromRes(R.dimen.light_green_proportion), getValuefromRes(R.dimen.faint_green_proportion)};
        else
            return new float[]{getValuefromRes(R.dimen.orange_proportion), getValuefromRes(R.dimen.red_proportion)};
    }

    private void getAttr(Context context, AttributeSet set) {
        // The percentage is read from its styleable attribute and defaults to 0. The array
        // is recycled even if reading fails.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(set, R.styleable.ChargerProgressBar, 0, 0);

        try {
            setPercentage(mTypedArray.getInteger(R.styleable.ChargerProgressBar_percentage, 0));
        } finally {
            mTypedArray.recycle();
        }
    }

    private void setRadius() {
        mInnerCircleRadius = getValuefromResources(R.dimen.inner_circle_radius);
    }

    /**
     * Returns the raw resource float without density scaling; it is used for gradient stops and
     * the band half-height.
     */
    protected float getValuefromRes(int Identifier) {
        TypedValue value = new TypedValue();
        getResources().getValue(Identifier, value, true);
        return value.getFloat();
    }

    // Resource float scaled by screen density
    protected float getValuefromResources(int Identifier) {
        TypedValue value = new TypedValue();
        getResources().getValue(Identifier, value, true);
        return getResources().getDisplayMetrics().density * value.getFloat();
    }

    public Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            // This calls the superclass invalidate directly; calling the overridden one would only
            // post this runnable again.
            ChargerProgressBar.super.invalidate();
            requestLayout();
        }
    };

    // Redraw requests are posted to the handler instead of running immediately
    @Override
    public void invalidate() {
        // Posting defers the redraw to the handler's thread, so it can be requested from a
        // background thread.
        mDrawHandler.post(invalidateRunnable);
    }

    public int getPercentage() {
        return mPercentage;
    }

    public void setPercentage(int mPercentage) {
        this.mPercentage = mPercentage;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }

    // Gradient stop positions for the progress ring; full and empty are special-cased
    private float[] getProgressFloat(float percentage) {
        float[] mProgressDistribution = new float[2];
        // The overlay stays black down to the first stop and fades out over the next 0.07 of the
        // diameter. At 50 the stops are 0.45 and 0.52, so the top 45% is blacked out and the fill
        // shows below about 52%.
        float mFloatValue = (float) (0.95 - (percentage / 100));
        mProgressDistribution[0] = mFloatValue;
        mProgressDistribution[1] = (float) (mFloatValue + 0.07);
        // Exact comparisons. At 100 both stops become 0, which makes the overlay fully
        // transparent. At 0 both become 1, which makes it fully black.
        if (percentage == 100f) {
            mProgressDistribution [0] = 0;
            mProgressDistribution [1] = 0;
        }
        if (percentage == 0) {
            mProgressDistribution [0] = 1;
            mProgressDistribution [1] = 1;
        }
        return mProgressDistribution;
    }
}
