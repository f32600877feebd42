/*
 * All four methods take the same arguments, and none has a default, so an implementer must define
 * every one, even those it ignores.
 */
package listeners;

import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;

/**
 * Handle events of RangeSeekBarView. index 0 is the start handle and 1 the end handle; percent
 * is the handle's value, 0 to 100.
 */
public interface RangeSeekListener {
    void onThumbUpdate(RangeSeekBarView view, int index, float percent);

    void onSeek(RangeSeekBarView view, int index, float percent);

    void onSeekStart(RangeSeekBarView view, int index, float percent);

    void onSeekStop(RangeSeekBarView view, int index, float percent);
}
