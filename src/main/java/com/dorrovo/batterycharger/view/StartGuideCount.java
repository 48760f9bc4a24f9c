/*
 * Draws a counter badge: a black background, the integer count read from the StartGuideCount XML
 * attribute as white centred text, and a thin white outlined circle. The constructors build both
 * paints before reading attributes. onMeasure caches the view size, and onDraw uses that cached
 * size to centre the text and the circle.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galneren.smartcharger.R;

import java.util.Locale;

public class StartGuideCount extends View {

    private Paint circlePaint;
    private Context context;
    /**
     * Cached in onMeasure; both stay 0 until the first measure pass.
     */
    private int width, height;
    private int count;
    private Paint textPaint;
    private Rect countBounds;
    /**
     * Filled by setString on each draw and read by getTextX and getTextY to centre the digits.
     */
    private float textWidth, textHeight;

    public StartGuideCount(Context context) {
        // A null attribute set makes obtainStyledAttributes return defaults, so count becomes 0.
        this(context, null);
    }

    public StartGuideCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        getAttributeValue(attrs);
    }

    public StartGuideCount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        getAttributeValue(attrs);
    }

    private void init(Context context) {
        this.context = context;
        initCirclePaint();
        initTextPaint();
    }

    public void initCirclePaint() {
        circlePaint = new Paint();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
    }

    public void initTextPaint() {
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getTextSize());
        countBounds = new Rect();

    }

    /**
     * Resolves resource references and reads the value as a plain float, which setTextSize treats
     * as pixels.
     */
    private float getTextSize() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.count_text_size,
                outValue, true);
        return outValue.getFloat();
    }

    /**
     * Measures the text, storing its advance width and its tight bounding height, then returns the
     * text unchanged so onDraw can call it inline.
     */
    public String setString(String text) {
        textPaint.getTextBounds(text, 0, text.length(), countBounds);
        textWidth = textPaint.measureText(text);
        textHeight = countBounds.height();
        return text;
    }


    /**
     * Any missing count attribute falls back to 0; the finally block recycles the TypedArray even
     * if reading throws.
     */
    private void getAttributeValue(AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StartGuideCount,
                0, 0);

        try {
            count = a.getInteger(R.styleable.StartGuideCount_count, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Width and height are the size just measured, since no layout has set one on the first
     * measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        // Formatting with Locale.ENGLISH keeps ASCII digits on every device locale. Measuring
        // happens inside this call, so the centring coordinates match the current count.
        canvas.drawText(setString(String.format(Locale.ENGLISH, "%d", count)), getTextX(textWidth), getTextY(textHeight), textPaint);
        // The radius is a third of the width, using integer division: a 200-pixel-wide view gives
        // centre (100, 100) and radius 66.
        canvas.drawCircle(width / 2, height / 2, width / 3, circlePaint);
    }

    public float getTextX(float textWidth) {
        // width / 2 is integer division before the float subtraction. For example, width 200 and
        // text width 20 give x = 90.
        return (width / 2) - (textWidth / 2);
    }

    public float getTextY(float textHeight) {
        // drawText's y is the baseline, so half the text height is added to centre the glyphs
        // vertically. For example, height 200 and text height 28 give y = 114.
        return (height / 2) + (textHeight / 2);
    }
}
