package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the charge-stage graph from the left up to the current stage; the progress is a percentage
 * of the view's width (DetailActivity takes it from R.array.graph_progress_value).
 */
public class GraphProgress extends View {

    /**
     * mProgress is a percentage of the width: 40 on a 500 px view fills 200 px. setProgress does
     * not clamp it, so values outside 0-100 are drawn as given.
     */
    private Paint mPaintProgress;
    private int measureWidth;
    private int measureHeight;
    private int mProgress;

    public GraphProgress(Context context) {
        this(context, null);
    }

    public GraphProgress(Context context, AttributeSet set) {
        super(context, set);
        mPaintProgress = new Paint();
        mPaintProgress.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is kept here because the gradient spans the width. It is rebuilt on each size
        // change so the green end stays at the right edge.
        measureWidth = w;
        measureHeight = h;
        // Orange at the first stage to green at the last, like the charger ring's colours.
        mPaintProgress.setShader(new LinearGradient(0, 0, measureWidth, 0, 0xFFF16531, 0xFF1CAF4D, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 100f keeps the fraction: 333 px at 50 fills 166.5 px rather than 166.
        canvas.drawRect(0, 0, measureWidth * mProgress / 100f, measureHeight, mPaintProgress);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // invalidate schedules onDraw, so the new width shows on the next frame.
        invalidate();
    }
}
