/*
 * Draws a labelled button that steps an integer value down or up while held, acting as the minus
 * key when its style is 0 and the plus key when it is 1. A touch-down calls the listener's
 * onPressed and posts one step to the handler. Each step calls onValueChanged and, while the key
 * stays held, schedules the next one: first after a one-second pause, then after one millisecond
 * each. Release or cancel clears the pressed and repeat flags, drops pending step messages, calls
 * onReleased and schedules the label to go back to "-" or "+" three seconds later. While a key is
 * held the label shows the current value.
 */
package com.camera.show.editor.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsavia.apk.explorer.default_.R;

public class ButtonValue extends View {

    /**
     * The id argument is always this view's getId(), so one listener can tell several buttons
     * apart.
     */
    public interface ValueChangeListener {

        public void onValueChanged(ButtonValue btnValue, int id, int value);

        public void onPressed(ButtonValue btnValue, int id);

        public void onReleased(ButtonValue btnValue, int id);
    }

    /**
     * Runs both the stepping loop and the delayed label reset; the message codes are listed in the
     * constructor.
     */
    private final Handler handler;
    private boolean minusPressed = false;
    private boolean plusPressed = false;
    /**
     * Set once the one-second hold delay has passed; from then on each step schedules the next
     * after one millisecond instead of waiting again.
     */
    private boolean repeat = false;
    private ValueChangeListener valueChangeListener;
    private int value = 0;
    private int maxValue = 0;
    private int minValue = 0;
    private String text;
    /**
     * Starts at -1 so the first setStyleProperty call, even with 0, passes the change check and
     * installs a touch listener.
     */
    private int styleProperty = -1;
    /**
     * When true, reaching a limit moves the value to 0 instead of ending the hold.
     */
    private boolean wrapAround = false;
    private Shader gradientShader;
    private Paint backgroundPaint;
    /**
     * Cached by measureHeight and reused by onDraw for the baseline, so drawing relies on a
     * measure pass having run first; the value is negative because Paint.ascent lies above the
     * baseline.
     */
    private int textAscent;
    private Paint textPaint;

    private final View.OnTouchListener minusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (valueChangeListener != null) {
                        valueChangeListener.onPressed(ButtonValue.this, getId());
                    }
                    minusPressed = true;
                    if (minusPressed) {
                        // Cancels a label reset pending from an earlier release so the value stays
                        // visible, then runs the first step at once.
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onMinusReleased();
                    break;
            }
            // Consuming every event keeps this view as the gesture target, so the matching
            // ACTION_UP, or ACTION_CANCEL when a parent takes the gesture, arrives here.
            return true;
        }
    };
    private final View.OnTouchListener plusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (valueChangeListener != null) {
                        valueChangeListener.onPressed(ButtonValue.this, getId());
                    }
                    plusPressed = true;
                    if (plusPressed) {
                        // Same sequence as the minus key, but posts the increment code.
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onPlusReleased();
                    break;
            }
            return true;
        }
    };

    public ButtonValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Messages: 0 = decrement, 1 = increment, 2 = start fast repeat, 3 = restore the "-"/"+" label
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        decrementValue();
                        if (valueChangeListener != null) {
                            valueChangeListener.onValueChanged(ButtonValue.this, getId(), getValue());
                        }
                        // Only a key that is still held continues the loop; if this step hit the
                        // limit, decrementValue has already released the key and no further
                        // message is posted.
                        if (minusPressed) {
                            if (!repeat) {
                                // The first repeat waits one second; message 2 then switches to
                                // fast repeat.
                                handler.sendEmptyMessageDelayed(2, 1000);
                                return;
                            }
                            handler.sendEmptyMessageDelayed(0, 1);
                        }
                        return;
                    case 1:
                        incrementValue();
                        if (valueChangeListener != null) {
                            valueChangeListener.onValueChanged(ButtonValue.this, getId(), getValue());
                        }
                        if (plusPressed) {
                            if (!repeat) {
                                handler.sendEmptyMessageDelayed(2, 1000);
                                return;
                            }
                            handler.sendEmptyMessageDelayed(1, 1);
                        }
                        return;
                    case 2:
                        repeat = true;
                        // Restarts stepping for whichever key is held, checking plus first.
                        if (plusPressed) {
                            handler.sendEmptyMessageDelayed(1, 1);
                            return;
                        }
                        if (minusPressed) {
                            handler.sendEmptyMessageDelayed(0, 1);
                        }
                        return;
                    case 3:
                        // Styles other than 0 and 1 leave the current label untouched.
                        switch (getStyleProperty()) {
                            case 0:
                                setText("-");
                                return;
                            case 1:
                                setText("+");
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
        };
        initPaints();
        // Attributes are read after initPaints so setTextColor and setTextSize have a Paint to
        // change.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonValueView);
        CharSequence s = a.getString(R.styleable.ButtonValueView_bvText);
        if (s != null) {
            setText(s.toString());
        }
        setTextColor(a.getColor(R.styleable.ButtonValueView_bvTextColor, Color.BLACK));
        int textSize = a.getDimensionPixelOffset(R.styleable.ButtonValueView_bvTextSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }
        // Both limits default to 0, so without bvMax and bvMin the value stays at 0 unless
        // wrapAround is set. Max is applied before min; setMaxValue clamps the current value down,
        // but setMinValue never clamps it up.
        setMaxValue(a.getInteger(R.styleable.ButtonValueView_bvMax, 0));
        setMinValue(a.getInteger(R.styleable.ButtonValueView_bvMin, 0));
        setStyleProperty(a.getInt(R.styleable.ButtonValueView_bvStyle, 0));
        a.recycle();
        // Posted rather than applied directly, so it runs after construction and replaces any
        // bvText label with "-" or "+" for styles 0 and 1.
        this.handler.sendEmptyMessage(3);
    }

    private int measureWidth(int measureSpec) {
        int preferred;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // With UNSPECIFIED, the text width plus padding is used uncapped.
        if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        } else {
            // Example: text measuring 40 px plus the default padding of 3 on each side gives 46;
            // under AT_MOST 30 the result is 30.
            preferred = ((int) this.textPaint.measureText(this.text)) + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        }
        return preferred;
    }

    private final void initPaints() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(Color.BLACK);
        this.backgroundPaint.setStrokeWidth(10.0f);
        // The vertical gradient spans 100 px and repeats mirrored down the view.
        this.gradientShader = new LinearGradient(0.0f, 0.0f, 0.0f, 100.0f, new int[]{553648127, -1593835521, 1090519039}, null, Shader.TileMode.MIRROR);
        this.backgroundPaint.setShader(this.gradientShader);
        this.backgroundPaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        // 16 scaled by screen density; a positive bvTextSize replaces it later in the constructor.
        this.textPaint.setTextSize(getResources().getDisplayMetrics().density * 16.0f);
        this.textPaint.setColor(Color.BLACK);
        // This padding feeds measureWidth, measureHeight and the text position in onDraw.
        setPadding(3, 3, 3, 3);
    }

    private int measureHeight(int measureSpec) {
        int preferred;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        this.textAscent = (int) this.textPaint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        } else {
            // Text height is -ascent + descent; for example ascent -15 and descent 4 give 19, plus
            // 6 for padding gives 25.
            preferred = ((int) (((float) (-this.textAscent)) + this.textPaint.descent())) + (getPaddingTop() + getPaddingBottom());
            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        }
        return preferred;
    }

    private void onMinusReleased() {
        this.minusPressed = false;
        this.repeat = false;
        // Only the decrement, fast-repeat and label messages are removed; a queued increment is
        // left in place.
        this.handler.removeMessages(0);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        // The label keeps showing the value until this fires three seconds after release.
        this.handler.sendEmptyMessageDelayed(3, 3000);
        if (this.valueChangeListener != null) {
            this.valueChangeListener.onReleased(this, getId());
        }
    }

    private void onPlusReleased() {
        this.plusPressed = false;
        this.repeat = false;
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessageDelayed(3, 3000);
        if (this.valueChangeListener != null) {
            this.valueChangeListener.onReleased(this, getId());
        }
    }

    private void incrementValue() {
        int currentValue = getValue();
        // At the maximum without wrapping, the key is released so the hold loop stops; setValue
        // then runs with both flags already cleared, so the label isn't refreshed.
        if (currentValue < getMaxValue()) {
            currentValue++;
        } else if (this.wrapAround) {
            currentValue = 0;
        } else {
            onPlusReleased();
        }
        setValue(currentValue);
    }

    private void decrementValue() {
        int currentValue = getValue();
        if (currentValue > getMinValue()) {
            currentValue--;
        } else if (this.wrapAround) {
            currentValue = 0;
        } else {
            onMinusReleased();
        }
        setValue(currentValue);
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getStyleProperty() {
        return this.styleProperty;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both keys' loops as each release method would, but without calling onReleased; the
        // label reset is still posted for three seconds later.
        this.minusPressed = false;
        this.repeat = false;
        this.handler.removeMessages(0);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessageDelayed(3, 3000);
        this.plusPressed = false;
        this.repeat = false;
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessageDelayed(3, 3000);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background rectangle is inset 5 px on every side, regardless of padding.
        canvas.drawRect(5.0f, 5.0f, ((float) getWidth()) - 5.0f, ((float) getHeight()) - 5.0f, this.backgroundPaint);
        // The text is centred horizontally; vertically its ascent-to-descent box is centred, then
        // moved down by paddingTop and by -textAscent to reach the baseline. Example: height 40,
        // ascent -15, descent 4 gives (40 - 19) / 2 + 3 + 15 = 28.5.
        canvas.drawText(this.text, (((float) getWidth()) - this.textPaint.measureText(this.text)) / 2.0f, ((((float) getHeight()) - (this.textPaint.descent() - this.textPaint.ascent())) / 2.0f) + ((float) getPaddingTop()) - ((float) this.textAscent), this.textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the label text, text metrics and padding.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setMaxValue(int value) {
        this.maxValue = value;
        // Lowering the maximum below the current value clamps the value, but the label changes
        // only while a key is held.
        if (getValue() > value) {
            setValue(value);
        }
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public void setStyleProperty(int property) {
        if (this.styleProperty != property) {
            this.styleProperty = property;
            OnTouchListener pressListener;
            // Any other style is stored but keeps the previous touch listener, and message 3 will
            // then leave the label alone.
            switch (property) {
                case 0:
                    pressListener = this.minusTouchListener;
                    break;
                case 1:
                    pressListener = this.plusTouchListener;
                    break;
                default:
                    return;
            }
            setOnTouchListener(pressListener);
        }
    }

    public void setText(String text) {
        this.text = text;
        // A new label can change the wrap-content size, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textPaint.setTextSize((float) textSize);
        requestLayout();
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        // Outside a press the label keeps "-" or "+", so a value set from code isn't shown until a
        // key is held.
        if (this.plusPressed || this.minusPressed) {
            setText(Integer.toString(getValue()));
        }
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
