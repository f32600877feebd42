/*
 * Static shared state: a fixed list of drawable resource ids, and a field that holds whatever the
 * picker last stored, 0 until then.
 */
package stickers;

import mymovie.trimmer.videomaker.videoeditor.R;

/**
 * The sticker images offered by NewStickerActivity, and the one last picked there.
 */
public class StickerResources {
    public static final int[] stickers = {R.drawable.sticker_circle, R.drawable.sticker_square,
            R.drawable.sticker_triangle, R.drawable.sticker_star, R.drawable.sticker_diamond,
            R.drawable.sticker_hexagon};
    public static int selectedSticker;
}
