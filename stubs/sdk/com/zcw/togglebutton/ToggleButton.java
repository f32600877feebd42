package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for zcweng's ToggleButton (com.zcw:togglebuttonlib, which no registry serves): an
 * on/off switch drawn as a pill (grey off, green on) with a white knob; a tap flips it and tells
 * the listener.
 */
public class ToggleButton extends View {
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public boolean toggleOn;
    public OnToggleChanged listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context) {
        this(context, null);
    }

    /**
     * Colour, border and default-on attributes in attrs are not read, unlike the library, which
     * takes them from XML.
     */
    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void toggle() {
        setToggle(!toggleOn);
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    private void setToggle(boolean on) {
        toggleOn = on;
        // The knob jumps on redraw with no spring animation, unlike the library.
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
