/*
 * Draws a circular battery gauge as a custom view, with a percentage, a status line, the charge
 * time and label, and a bitmap on/off switch, and it reports switch changes through
 * ICheckChangeListener. onDraw lays the elements out top to bottom, and each text helper returns a
 * spacing value that positions the next element and sets the switch's touch band. Touches inside
 * that band change switchStatus, move the knob via setOnState or setOffState, and then call the
 * listener. redraw posts invalidateRunnable to invalidate and re-lay out the view. The radius
 * offsets, gradient spans and gradient stops are picked per device class from
 * BatteryChargerUtility.whichDevice.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dorrovo.batterycharger.DetailActivity;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.galneren.smartcharger.R;

import java.util.Locale;

/**
 * Holds display state in plain fields set by the owner through setters; nothing is redrawn until
 * redraw() or a touch-driven state change posts invalidateRunnable.
 */
public class DetailChargerProgressBar extends View {

    private String TAG = "DetailChargerProgressBar";
    private boolean allowDraw = true;
    private Paint contentPaint;
    /**
     * Switch state seen at the last draw; the knob-drag drawSwitch compares it with switchStatus
     * to decide whether a change must be reported.
     */
    boolean previousState = false;
    /**
     * Stays null until the knob-drag path first reports a change; after that, later changes are
     * reported only while checkPeriodicUpdate is false.
     */
    Long checkFirstSwitch = null;

    private int width;
    private int height;

    LinearGradient linearGradient = null;
    LinearGradient progressGradient = null;
    private Paint mPaintGradientCircle;
    private Paint mPaintProgressCircle;
    private Paint mPaintInnerCircle;
    /**
     * Pixel-independent insets, set by setRadius and converted with getDIP, that shrink the ring
     * and the white inner disk from the view's half width.
     */
    private float circleDifference;
    private float innerCircleDifference;
    /**
     * Distances above and below the centre, in dp, that span the black-to-transparent progress
     * gradient; set by setGradientProgressHeight on every draw.
     */
    private float progressGradientDown;
    private float progressGradientUp;
    private Typeface mTypeface;

    private Handler handler;
    private Bitmap bitmap;

    /**
     * Set to true after every listener report in this class; only code outside it can clear it and
     * let the knob-drag path report again.
     */
    boolean checkPeriodicUpdate;

    /**
     * Built by the first drawSwitch overload; it stays null until a non-monitor draw has run, and
     * every touch helper returns early or false while it is null.
     */
    private RectF switchBounds;

    private int bmpWidth;
    private int bmpHeight;

    /**
     * Knob x position used by the knob-drag drawSwitch; the on state puts it at centerX plus half
     * the track width, and the off state at centerX plus one eighth of it.
     */
    private float bmpButtonX;
    private Bitmap bmpOnTrack;
    private Bitmap bmpOffTrack;
    private Bitmap bmpButton;

    /**
     * Spacing returned by drawPercentage; reused as the base offset for the status, time, label
     * and switch, and for the touch band.
     */
    float percentageSpacing;
    private float statusSpacing;

    private int percentage;
    private String time;
    private boolean isOnline;
    private String status;
    private boolean switchStatus;
    /**
     * True while the latest touch landed inside the switch band; passed along with every
     * onCheckChange report.
     */
    private boolean allowTouch;

    private DetailActivity.BATTERY_SWITCH_ERROR error;
    /**
     * Selects the knob-drag drawSwitch in onDraw; toggleSwitch acts only while it is false.
     */
    private boolean isMoved;
    float initialX, initialY;
    /**
     * When true, onDraw skips the time, label and switch, so switchBounds stays null and touches
     * change nothing.
     */
    public Boolean isMonitorDevice = false;

    public DetailChargerProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DetailChargerProgressBar(final Context context) {
        this(context, null);
    }

    /**
     * Loads the bundled font from assets on each call; init calls it once and keeps the result in
     * mTypeface.
     */
    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    /**
     * Paints and the clock bitmap are created once here, and setRadius runs before getAttr so the
     * ring insets are ready before any XML value is applied.
     */
    private void init(Context context, AttributeSet attrs) {

        mTypeface = getTypeFace();

        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setTextAlign(Paint.Align.CENTER);

        mPaintGradientCircle = new Paint();
        mPaintGradientCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintProgressCircle = new Paint();
        mPaintProgressCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintInnerCircle = new Paint();
        mPaintInnerCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_remaining);
        handler = new Handler();
        setRadius();
        getAttr(context, attrs);
    }


    private void getAttr(Context context, AttributeSet attrs) {

        // Reads the declared styleable values; getAttr runs with a null AttributeSet when the
        // single-argument constructor is used.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DetailChargerProgressBar, 0, 0);

        try {
            setPercentage(a.getInteger(R.styleable.DetailChargerProgressBar_percentage, 0));
            setTime(a.getString(R.styleable.DetailChargerProgressBar_time));
            setOnline(a.getBoolean(R.styleable.DetailChargerProgressBar_online, false));
            setStatus(a.getString(R.styleable.DetailChargerProgressBar_status));
            // An unset switchError attribute reads as id 0, so fromId decides which error the view
            // starts with.
            setError(DetailActivity.BATTERY_SWITCH_ERROR.fromId(a.getInt(R.styleable.DetailChargerProgressBar_switchError, 0)));
        } finally {
            a.recycle();
        }
    }

    /**
     * Posting to the handler instead of invalidating directly queues the redraw on the thread that
     * built the view.
     */
    public void redraw() {
        setAllowDraw(true);
        handler.post(invalidateRunnable);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight return the size from the last layout, not the size being
        // measured, so both are 0 until the first layout has happened.
        this.width = getWidth();
        this.height = getHeight();

        if (width != 0 && height != 0)
            setAllowDraw(true);
        else
            setAllowDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A transparent colour is set first; each draw helper then sets its own colour before
        // drawing text.
        contentPaint.setColor(Color.TRANSPARENT);
        //draw circularProgress bar
        drawProgress(canvas);
        //draw percentage
        percentageSpacing = drawPercentage(canvas, contentPaint, getPercentage());
        //draw status
        statusSpacing = drawStatus(canvas, contentPaint, getStatus(), percentageSpacing);

        if (!isMonitorDevice) {
            // draw charger time
            float timeSpacing = drawChargerTime(canvas, contentPaint, getTime(), percentageSpacing);
            //draw charger time label
            drawChargerTimeLabel(canvas, contentPaint, getResources().getString(R.string.charger_time), percentageSpacing + timeSpacing);

            // While no drag is in progress, syncing previousState here keeps the dragged path from
            // reporting the current state as a change.
            if (!isMoved) {
                previousState = isSwitchStatus();
                drawSwitch(canvas, percentageSpacing + statusSpacing);
            } else {

                // Knob-drag path: draws the knob at bmpButtonX and reuses the bitmaps and
                // switchBounds made by the other overload on an earlier draw.
                drawSwitch(canvas, percentageSpacing + statusSpacing, bmpButtonX);
            }
        }
    }

    private void drawProgress(Canvas canvas) {


        // The gradients are rebuilt on every draw; offline uses percentage 0, so the ring shows
        // the colours for 0% and its progress band is fully black.
        if (isOnline()) {
            //initialize gradients
            initOnline();
        } else {
            //initialize gradients
            initOffline();
        }

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

// Draw gradient circular ring.
        mPaintGradientCircle.setDither(true);
        mPaintGradientCircle.setShader(linearGradient);
        mPaintProgressCircle.setDither(true);
        mPaintProgressCircle.setShader(progressGradient);
        mPaintInnerCircle.setColor(Color.parseColor("#FFFFFF"));
        // Three concentric circles: the colour ring, the progress overlay on the same radius, and
        // a white disk that covers the middle. For example, with width 600, density 2 and insets
        // 13 and 25, the ring radius is 300 - 26 = 274 and the disk radius is 250, leaving a 24 px
        // band.
        canvas.drawCircle(width / 2, height / 2, width / 2.0f - getDIP(circleDifference), mPaintGradientCircle);
        canvas.drawCircle(width / 2, height / 2, width / 2.0f - getDIP(circleDifference), mPaintProgressCircle);
        canvas.drawCircle(width / 2, height / 2, width / 2 - getDIP(innerCircleDifference), mPaintInnerCircle);


    }

    /**
     * Decodes the three switch bitmaps and rebuilds switchBounds on every call, so the knob-drag
     * overload must run after this one has run at least once.
     */
    private void drawSwitch(Canvas canvas, float spacing) {

        bmpOnTrack = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_bg_on);
        bmpOffTrack = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_bg_off);
        bmpButton = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_scroller);

        bmpHeight = bmpOnTrack.getHeight();
        bmpWidth = bmpOnTrack.getWidth();

        // The rectangle starts left of the view by width divided by the positioningSwitchWidth
        // factor, which moves centerX left of the view's middle. For example, width 1000 and
        // factor 4 give left -250 and centerX 375.
        switchBounds = new RectF(-(width / getValuefromResources(R.dimen.positioningSwitchWidth)), spacing + bmpHeight, width, height);

        if (isSwitchStatus()) {
            //Adjust x axis :
            canvas.drawBitmap(bmpOnTrack, switchBounds.centerX(), switchBounds.centerY() + spacing, null);
            // Integer division of bmpWidth places the knob; with a 100 px track the knob sits 50
            // px in when on and 12 px in when off, the same offsets setOnState and setOffState
            // use.
            canvas.drawBitmap(bmpButton, switchBounds.centerX() + bmpWidth / 2, switchBounds.centerY() + spacing, null);
        } else {
            canvas.drawBitmap(bmpOffTrack, switchBounds.centerX(), switchBounds.centerY() + spacing, null);
            canvas.drawBitmap(bmpButton, switchBounds.centerX() + bmpWidth / 8, switchBounds.centerY() + spacing, null);
        }
    }


    private void drawSwitch(Canvas canvas, float spacing, float bmpX) {

        if (isSwitchStatus()) {
            //Adjust x axis :
            canvas.drawBitmap(bmpOnTrack, switchBounds.centerX(), switchBounds.centerY() + spacing, null);
        } else {
            canvas.drawBitmap(bmpOffTrack, switchBounds.centerX(), switchBounds.centerY() + spacing, null);
        }

        // Before the first report, any difference from previousState is reported as long as a
        // listener exists. After it, a difference is reported only while checkPeriodicUpdate is
        // false.
        if (checkFirstSwitch == null) {
            if ((previousState) != isSwitchStatus()) {

                if (checkChangeListener != null) {
                    checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                    setCheckPeriodicUpdate(true);
                    checkFirstSwitch = Long.valueOf(1);
                }

            }
        } else {
            if ((previousState) != isSwitchStatus()) {

                if (checkChangeListener != null) {
                    if (!isCheckPeriodicUpdate()) {
                        checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                        setCheckPeriodicUpdate(true);
                    }
                }
            }
        }
        // Updated after the comparison, so the same change is not reported twice on the next draw.
        previousState = isSwitchStatus();

        canvas.drawBitmap(bmpButton, bmpX, switchBounds.centerY() + spacing, null);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();

        // Only the vertical band is checked here; the horizontal limits apply only to a tap,
        // through detectSwitchClick.
        if (insideSwitchBound(event.getX(), event.getY())) {
            //is Touch
            setAllowTouch(true);
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    //start from here
                    initialX = event.getX();
                    initialY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();

                    // Offline, a lift changes nothing and calls no listener method. Online with
                    // any error other than ONLINE, the error is sent to onErrorCheck instead.
                    if (isOnline) {

                        if (getError().compareTo(DetailActivity.BATTERY_SWITCH_ERROR.ONLINE) == 0) {

                            // The listener is called without a null check here, so
                            // setCheckChangeListener must be called before the switch can be
                            // swiped or tapped.
                            if (initialX < endX) //swipe right
                            {
                                // A right swipe only turns the switch on and a left swipe only
                                // turns it off; swiping towards the current state does nothing.
                                if (!isSwitchStatus()) {
                                    setOnState();
                                    checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                                    setCheckPeriodicUpdate(true);
                                }
                            } else if (initialX > endX) //swipe left
                            {
                                if (isSwitchStatus()) {
                                    setOffState();
                                    checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                                    setCheckPeriodicUpdate(true);
                                }
                            } else //same x position
                            {
                                // Equal start and end x counts as a tap, and it toggles only if
                                // the lift point falls inside the track rectangle.
                                if (detectSwitchClick(endX, endY)) {
                                    if (isOnline) {
                                        if (getError().compareTo(DetailActivity.BATTERY_SWITCH_ERROR.ONLINE) == 0) {
                                            toggleSwitch();
                                        } else {
                                            isMoved = false;
                                            checkChangeListener.onErrorCheck(getError());
                                        }
                                    }
                                }
                            }

                        } else {
                            isMoved = false;
                            checkChangeListener.onErrorCheck(getError());
                        }
                    }
                    break;
            }
        } else {
            //is not touch!
            setAllowTouch(false);

            // A touch outside the switch band puts the knob back at the stored state:
            // setOnState keeps a true status and setOffState a false one. When switchBounds
            // is null, as on monitor devices, this does nothing.
            if (isSwitchStatus()) {
                setOnState();
            } else {
                setOffState();
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture even after
        // a touch outside the band.
        return true;
    }

    private void setOffState() {
        if (switchBounds != null) {
            // redraw after the status change makes onDraw place the knob from switchStatus again.
            bmpButtonX = switchBounds.centerX() + bmpWidth / 8;
            setSwitchStatus(false);
            redraw();
        }
    }

    private void setOnState() {
        if (switchBounds != null) {
            bmpButtonX = switchBounds.centerX() + bmpWidth / 2;
            setSwitchStatus(true);
            redraw();
        }
    }

    private boolean detectSwitchClick(float currentX, float currentY) {
        if (switchBounds != null) {

            // Track rectangle as drawn: x runs from centerX over one track width, and y starts at
            // centerY plus the same spacing onDraw passes to drawSwitch, over one track height.
            // The edges are strict, so a touch exactly on an edge is not a click.
            float xLeft = switchBounds.centerX();
            float xRight = switchBounds.centerX() + bmpWidth;
            float yTop = switchBounds.centerY() + statusSpacing + percentageSpacing;
            float yBottom = yTop + bmpHeight;

            if (currentY > yTop
                    && currentY < yBottom
                    && currentX > xLeft
                    && currentX < xRight
            ) {
                //click detected
                return true;
            } else {
                //click not detected
                return false;
            }
        }
        return false;
    }

    private boolean insideSwitchBound(float currentX, float currentY) {
        if (switchBounds != null) {

            // Uses the same top edge as detectSwitchClick; statusSpacing and percentageSpacing
            // come from the last draw, so the band moves whenever the text sizes change.
            float yTop = switchBounds.centerY() + statusSpacing + percentageSpacing;
            float yBottom = yTop + bmpHeight;

            if (currentY > yTop
                    && currentY < yBottom
            ) {
                //click detected
                return true;
            } else {
                //click not detected
                return false;
            }
        }
        return false;
    }

    //button click event:
    public void toggleSwitch() {
        // Each branch flips the state, notifies the listener with the new state and sets
        // checkPeriodicUpdate so the knob-drag path does not report the same change again.
        if (!isMoved) {
            if (!isSwitchStatus()) {
                setOnState();
                checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                setCheckPeriodicUpdate(true);
            } else {
                setOffState();
                checkChangeListener.onCheckChange(isSwitchStatus(), isAllowTouch());
                setCheckPeriodicUpdate(true);
            }
        }
    }

    public Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            // requestLayout runs onMeasure again, which refreshes width and height before the next
            // onDraw uses them.
            invalidate();
            requestLayout();
        }
    };

    public float drawPercentage(Canvas canvas, Paint paint, int percentage) {

        // Formatting with Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
        String text = String.format(Locale.ENGLISH, "%d", percentage) + "%";
        paint.setTypeface(mTypeface);
        paint.setColor(Color.BLACK);
        // The text size is the percentage dimension minus 30 px.
        paint.setTextSize(getValuefromResources(R.dimen.percentage) - 30);
        float textHalfHeight = (paint.descent() - paint.ascent()) / 2;
        // Adding this offset to centerY centres the glyph box vertically: half the font height
        // minus the descent moves the baseline down from the middle.
        float vertTextOffset = textHalfHeight - paint.descent();
        RectF bounds = new RectF(0, 0, width, height);
        canvas.drawText(text, bounds.centerX(), bounds.centerY() + vertTextOffset + 5.0f, paint);

        float textHeight = paint.descent() - paint.ascent();
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth();  // the stroke will go both inside and outside
        }
        // The returned spacing is the font height scaled by a resource factor; onDraw passes it to
        // every later element as its base offset.
        return textHeight * getValuefromResources(R.dimen.spacingBetweenPercentage);  // Padding between elements
    }

    public float drawChargerTime(Canvas canvas, Paint paint, String chargingTime, float spacing) {

        String time = chargingTime;
        paint.setTypeface(mTypeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getValuefromResources(R.dimen.chargerTimeSize));
        float textHalfHeight = (paint.descent() - paint.ascent()) / 2;
        float vertTextOffset = textHalfHeight - paint.descent();
        RectF bounds = new RectF(0, 0, width, height);
        // The time sits above the centre by three times the spacing, and the clock icon is scaled
        // to its resource size on every draw and placed relative to the same spacing.
        canvas.drawText(time, bounds.centerX(), bounds.centerY() + vertTextOffset - spacing * 3.00f, paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, (int) getValuefromResources(R.dimen.clock_icon_width), (int) getValuefromResources(R.dimen.clock_icon_height), true), bounds.centerX() - getValuefromResources(R.dimen.clock_position_x) * spacing - 30, bounds.centerY() - (getValuefromResources(R.dimen.clock_podition_y) * spacing) - 5.0f, null);

        float textHeight = paint.descent() - paint.ascent();
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth();  // the stroke will go both inside and outside
        }
        // Only one tenth of the font height is returned; onDraw adds it to percentageSpacing to
        // place the label.
        return textHeight * .10f;  // Padding between elements
    }

    public float drawChargerTimeLabel(Canvas canvas, Paint paint, String label, float spacing) {
        paint.setTypeface(mTypeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getValuefromResources(R.dimen.chargerTimeLabelSize));
        float textHalfHeight = (paint.descent() - paint.ascent()) / 2;
        float vertTextOffset = textHalfHeight - paint.descent();
        RectF bounds = new RectF(0, 0, width, height);
        // The label is lifted by four times the combined spacing it receives, which puts it above
        // the time text.
        canvas.drawText(label, bounds.centerX(), bounds.centerY() + vertTextOffset - spacing * 4.0f, paint);

        float textHeight = paint.descent() - paint.ascent();
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth();  // the stroke will go both inside and outside
        }
        return textHeight * .20f;  // Padding between elements
    }

    public float drawStatus(Canvas canvas, Paint paint, String status, float spacing) {
        // The status argument is not read; the text is chosen from isOnline, switchStatus and
        // isMonitorDevice.
        String statusString = "";
        if (isOnline()) {
            if (isSwitchStatus()) {
                statusString = getResources().getString(R.string.charging_progress_circle);
            } else {
                if (isMonitorDevice)
                    statusString = "";
                else
                    statusString = getResources().getString(R.string.stopped_charging_progress_circle);
            }

            if (statusString.equalsIgnoreCase(
                    getResources().getString(R.string.stopped_charging_progress_circle))) {
                paint.setColor(getResources().getColor(R.color.dark_grey));
            } else {
                // Colour thresholds: 80 or more is green, exactly 0 is red, and anything else is
                // orange. For example, 79 is orange and 80 is green.
                if (getPercentage() >= 80)
                    paint.setColor(getResources().getColor(R.color.green));
                else if (getPercentage() == 0)
                    paint.setColor(getResources().getColor(R.color.red));
                else
                    paint.setColor(getResources().getColor(R.color.orange_up));
            }
        } else {
            statusString = getResources().getString(R.string.offline);
            paint.setColor(getResources().getColor(R.color.dark_grey));
        }

        paint.setTypeface(mTypeface);

        paint.setTextSize(getValuefromResources(R.dimen.statusSize));
        float textHalfHeight = (paint.descent() - paint.ascent()) / 2;
        float vertTextOffset = textHalfHeight - paint.descent();
        RectF bounds = new RectF(0, 0, width, height);


        // Drawn below the centre by 3.3 times the percentage spacing; the returned value is added
        // to percentageSpacing to place the switch under the status.
        canvas.drawText(statusString, bounds.centerX(), bounds.centerY() + vertTextOffset + 3.30f * spacing, paint);
        float textHeight = paint.descent() - paint.ascent();
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth();  // the stroke will go both inside and outside
        }
        return textHeight * getValuefromResources(R.dimen.spacingBetweenStatusNSwitch);
    }


    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isCheckPeriodicUpdate() {
        return checkPeriodicUpdate;
    }

    public void setCheckPeriodicUpdate(boolean checkPeriodicUpdate) {
        this.checkPeriodicUpdate = checkPeriodicUpdate;
    }

    public interface ICheckChangeListener {
        void onCheckChange(boolean isChecked, boolean isAllowTouch);

        void onErrorCheck(DetailActivity.BATTERY_SWITCH_ERROR error);
    }

    private ICheckChangeListener checkChangeListener;

    public void setCheckChangeListener(ICheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public float getValuefromResources(int id) {
        TypedValue outValue = new TypedValue();
        getResources().getValue(id, outValue, true);

        // getFloat works only for resources stored as floats, so every id passed here must refer
        // to a float-typed dimension value.
        return outValue.getFloat();
    }

    // Ring widths depend on the device class reported by whichDevice
    private void setRadius() {
        // Only classes 0, 1 and 2 have their own values; any other result falls to the default
        // insets of 20 and 40 dp.
        switch (BatteryChargerUtility.whichDevice(getContext())) {
            case 0:
                circleDifference = 13.00f;
                innerCircleDifference = 25.00f;
                break;

            case 1:
                circleDifference = 7.00f;
                innerCircleDifference = 30.00f;
                break;

            case 2:
                circleDifference = 20.00f;
                innerCircleDifference = 50.00f;
                break;
            default:
                circleDifference = 20.00f;
                innerCircleDifference = 40.00f;
                break;
        }
    }

    private void initOnline() {
        final int[] colorsProgress = new int[]{
                Color.BLACK,
                Color.TRANSPARENT
        };
        setGradientProgressHeight();
        // Both rings are centred horizontally. The colour gradient spans 300 px above and below
        // the centre and mirrors beyond that, and its colours and stops come as matching-length
        // arrays from getColorInt and getColorFloat.
        linearGradient = new LinearGradient(width / 2, height / 2 - 300, width / 2, height / 2 + 300, getColorInt(percentage), getColorFloat(percentage), Shader.TileMode.MIRROR);
        // Black covers the span from its start down to the first stop, then turns transparent by
        // the second stop, so it masks the top of the ring and uncovers more of it as the
        // percentage rises.
        progressGradient = new LinearGradient(width / 2, height / 2 - getDIP(progressGradientDown), width / 2, height / 2 + getDIP(progressGradientUp), colorsProgress, getProgressFloat(percentage), Shader.TileMode.MIRROR);
    }

    private void initOffline() {
        final int[] colorsProgress = new int[]{
                Color.BLACK,
                Color.TRANSPARENT
        };
        setGradientProgressHeight();
        linearGradient = new LinearGradient(width / 2, height / 2 - 300, width / 2, height / 2 + 300, getColorInt(0), getColorFloat(0), Shader.TileMode.MIRROR);
        progressGradient = new LinearGradient(width / 2, height / 2 - getDIP(progressGradientDown), width / 2, height / 2 + getDIP(progressGradientUp), colorsProgress, getProgressFloat(0), Shader.TileMode.MIRROR);
    }

    /**
     * Converts a dp value to pixels with the display density; for example, 13 dp at density 2 is
     * 26 px.
     */
    public float getDIP(float val) {
        return val * getResources().getDisplayMetrics().density;
    }

    private void setGradientProgressHeight() {
        switch (BatteryChargerUtility.whichDevice(getContext())) {
            case 0:
                TypedValue outValue = new TypedValue();
                // Class 0 reads a single resource value and uses it for both the upper and lower
                // span, so that gradient is symmetric about the centre.
                getResources().getValue(R.dimen.shaderValue, outValue, true);
                progressGradientDown = outValue.getFloat();
                progressGradientUp = outValue.getFloat();
                break;

            case 1:
                progressGradientDown = 275.00f;
                progressGradientUp = 300.00f;
                break;

            case 2:
                progressGradientDown = 290.00f;
                progressGradientUp = 375.00f;
                break;
            default:
                progressGradientDown = 200.00f;
                progressGradientUp = 200.00f;
                break;
        }
    }


    private float[] getProgressFloat(float percentage) {
        return setProgress(percentage);
    }


    // Gradient stop positions for the progress overlay
    private float[] setProgress(float percentage) {
        // Float division on the percentage. For example, class 0 at 46% gives 0.7 - 0.2 = 0.5 and
        // 0.55, and class 1 at 50% gives 0.45 and 0.5.
        float[] positions = new float[2];
        switch (BatteryChargerUtility.whichDevice(getContext())) {
            case 0:
                positions[0] = (float) (0.7 - percentage / (230));
                positions[1] = (float) (positions[0] + 0.05);

                // The end cases are pinned: 0% gives 1.0, an all-black band, and 100% gives 0.2
                // here instead of the formula's 0.265. For any other device class both stops stay
                // 0.0 from the new array.
                if (percentage == 100) {
                    positions[0] = 0.20f;
                    positions[1] = 0.20f;
                }
                if (percentage == 0) {
                    positions[0] = 1.00f;
                    positions[1] = 1.00f;
                }
                break;

            case 1:
                positions[0] = (float) (0.7 - percentage / (200));
                positions[1] = (float) (positions[0] + 0.05);
                if (percentage == 100) {
                    positions[0] = 0.0f;
                    positions[1] = 0.0f;
                }
                if (percentage == 0) {
                    positions[0] = 1.00f;
                    positions[1] = 1.00f;
                }
                break;

            case 2:
                positions[0] = (float) (0.7 - percentage / (180));
                positions[1] = (float) (positions[0] + 0.05);
                if (percentage == 100) {
                    positions[0] = 0.0f;
                    positions[1] = 0.0f;
                }
                if (percentage == 0) {
                    positions[0] = 1.00f;
                    positions[1] = 1.00f;
                }
                break;

            default:
                break;
        }

        return positions;
    }


    private int[] getColorInt(int percentage) {
        if (percentage >= 80) {
            // The colour and stop arrays switch together at 80%, so the three colours always pair
            // with three stops and the two colours with two, as LinearGradient needs.
            return new int[]{0xFF1CAF4D, 0xFFA8D050, 0xFFC8DF90};
        } else {
            return new int[]{0xFFF16531, 0xFFC4122F};
        }
    }

    private float[] getColorFloat(int percentage) {
        if (percentage >= 80) {
            return new float[]{0.4f, 0.6f, 0.8f};
        } else {
            return new float[]{0.5f, 0.6f};
        }
    }

    public boolean isAllowTouch() {
        return allowTouch;
    }

    public void setAllowTouch(boolean allowTouch) {
        this.allowTouch = allowTouch;
    }

    public boolean isAllowDraw() {
        return allowDraw;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public DetailActivity.BATTERY_SWITCH_ERROR getError() {
        return error;
    }

    public void setError(DetailActivity.BATTERY_SWITCH_ERROR error) {
        this.error = error;
    }
}
