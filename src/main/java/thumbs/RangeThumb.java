/*
 * Holds one handle's fixed index and width and its changeable value; nothing here holds the value
 * inside 0 to 100, so callers must keep it there.
 */
package thumbs;

/**
 * One handle of RangeSeekBarView: its index (0 start, 1 end), its value in percent and its width
 * in px. The start handle is drawn left of its point on the bar and the end handle right of it,
 * so each side of the bar keeps one handle width before the range begins.
 */
public class RangeThumb {
    private final int index;
    private final int width;
    private float value;

    public RangeThumb(int index, int width, float value) {
        this.index = index;
        this.width = width;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Where the range starts on the bar, in px from the bar's edge: one handle width.
     */
    public int getPosition() {
        // Depends only on the width, not the value, so it is the same for every value of this
        // handle.
        return width;
    }
}
