/*
 * Drives AudioSliceSeekBar with a real touch sequence on a bar laid out 440 px wide. The test
 * checks two things: the dragged left thumb halts at the minimum gap from the right thumb, and the
 * three listener callbacks fire in a fixed order with the expected arguments.
 */
package mymovie.trimmer.videomaker.videoeditor.audiofile;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSliceSeekBarTest {
    @Test
    public void aDraggedThumbStopsShortOfTheOtherAndEveryScreenHearsOfIt() {
        AudioSliceSeekBar bar = new AudioSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        // Measuring with an exact 440 px width and then laying out gives the bar a real width,
        // which the touch x coordinates below depend on to map to progress values.
        bar.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 440, bar.getMeasuredHeight());
        List<String> heard = new ArrayList<>();
        bar.setSeekBarChangeListener(new AudioSliceSeekBar.SliceSeekBarListener() {
            @Override
            public void onValueChanged(int left, int right) {
                // Each callback appends a tag, so the final list records both call order and
                // arguments; this one also reads the selected thumb at the moment it is called.
                heard.add("reverse " + left + "-" + right + " thumb " + bar.getSelectedThumb());
            }

            @Override
            public void onSliceChanged(int left, int right) {
                heard.add("slow " + left + "-" + right);
            }

            @Override
            public void onSeekBarValueChanged(int left, int right) {
                heard.add("mix " + left + "-" + right);
            }
        });
        bar.setMaxValue(10000);
        bar.setRightProgress(10000);
        bar.setProgressMinDiff(1000);
        // Drops anything the setup calls fired, so only the drag's callbacks are compared.
        heard.clear();

        // the left thumb sits at x = 10, its radius at density 1; the finger drags it to the far right
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 430, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 430, 20, 0));

        // The finger reaches x = 430, near the right end, but the right thumb sits at 10000 with a
        // minimum gap of 1000, so the left thumb is held at 10000 - 1000 = 9000.
        assertEquals(9000, bar.getLeftProgress());
        assertEquals(10000, bar.getRightProgress());
        assertEquals(0, bar.getSelectedThumb());
        // Two rounds of callbacks arrive, the first still at 0-10000 and the second at the clamped
        // 9000-10000, each in the order value, slice, seek-bar and with thumb 1 selected; after
        // ACTION_UP the selected thumb reads 0.
        assertEquals("[reverse 0-10000 thumb 1, slow 0-10000, mix 0-10000, "
                + "reverse 9000-10000 thumb 1, slow 9000-10000, mix 9000-10000]", heard.toString());
    }
}
