/*
 * Each setter clamps the new value between its absolute bound and the other selected value, then
 * redraws, which keeps absoluteMin <= selectedMin <= selectedMax <= absoluteMax.
 */
package rangeslider;

import android.content.Context;
import android.view.View;

/**
 * A two-thumb range over [absoluteMin, absoluteMax]. The selected values stay inside that range
 * and the min never passes the max.
 */
public class RangeSlider<T extends Number> extends View {
    public final T absoluteMin;
    public final T absoluteMax;
    public T selectedMin;
    public T selectedMax;
    public RangeSliderChangeListener<T> listener;

    public interface RangeSliderChangeListener<T> {
        /**
         * The setters here only redraw and never call this listener.
         */
        void onRangeChanged(RangeSlider<?> bar, T minValue, T maxValue, boolean byUser);
    }

    public RangeSlider(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
    }

    public void setOnRangeSeekBarChangeListener(RangeSliderChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return selectedMin;
    }

    public T getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(T value) {
        // With bounds 0..100 and selectedMax 60, setSelectedMinValue(80) stores 60 and
        // setSelectedMinValue(-5) stores 0.
        selectedMin = clamp(value, absoluteMin, selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value, selectedMin, absoluteMax);
        invalidate();
    }

    private T clamp(T value, T low, T high) {
        // Compares through doubleValue so any Number type works; when the value is out of range,
        // the bound object itself is returned.
        if (value.doubleValue() < low.doubleValue()) {
            return low;
        }
        return value.doubleValue() > high.doubleValue() ? high : value;
    }
}
