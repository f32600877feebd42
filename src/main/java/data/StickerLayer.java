/*
 * Holds the constructor's four values in public mutable fields. visible and editable are separate
 * flags, so a layer can show without being editable.
 */
package data;

import android.view.View;

/**
 * A sticker placed on a video: its overlay view, its layer index and whether it shows and can be
 * edited.
 */
public class StickerLayer {
    public View view;
    public int index;
    public boolean visible;
    public boolean editable;

    public StickerLayer(View view, int index, boolean visible, boolean editable) {
        this.view = view;
        this.index = index;
        this.visible = visible;
        this.editable = editable;
    }
}
