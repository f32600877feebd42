/*
 * Adds only a constructor that passes the bounds through, so RangeSlider's clamping, getters and
 * listener work unchanged.
 */
package rangeslider;

import android.content.Context;

/**
 * A display-only copy of a RangeSlider's selection, whose max follows the playback position.
 */
public class MirrorRangeSlider<T extends Number> extends RangeSlider<T> {
    public MirrorRangeSlider(T absoluteMin, T absoluteMax, Context context) {
        super(absoluteMin, absoluteMax, context);
    }
}
