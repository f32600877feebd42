/*
 * Each constant stores a thumbnail drawable, a music raw resource and a fixed list of effects
 * built from its arguments, and the getters return these as stored. Themes with one effect give
 * every slide pair that effect, while Shuffle, Push and Dynamic list several.
 */
package transition;

import java.util.Arrays;
import java.util.List;

import mymovie.trimmer.videomaker.videoeditor.R;

import transition.ImageTransition.TransitionEffect;

/**
 * The slideshow themes, in the order the theme list shows them: each has a thumbnail, a music
 * track and the transitions its slide pairs take in turn.
 */
public enum TransitionType {
    /**
     * Shuffle lists fourteen effects; Roll2D_LR and Roll2D_TB are the two it leaves out.
     */
    Shuffle(R.drawable.thumb_shuffle, R.raw.tone_shuffle, TransitionEffect.CROSS_IN, TransitionEffect.CIRCLE_IN,
            TransitionEffect.Roll2D_RL, TransitionEffect.SQUARE_IN, TransitionEffect.X_FADE, TransitionEffect.PIN_WHEEL,
            TransitionEffect.OPEN_DOOR, TransitionEffect.SLIDE_ANIM, TransitionEffect.FENCE, TransitionEffect.ECLIPSE_IN,
            TransitionEffect.Roll2D_BT, TransitionEffect.FOUR_TRIANGLE, TransitionEffect.HORIZONTAL_RECT, TransitionEffect.SQUARE_OUT),
    XFade(R.drawable.thumb_xfade, R.raw.tone_xfade, TransitionEffect.X_FADE),
    /**
     * Push covers all four Roll2D directions and nothing else.
     */
    Push(R.drawable.thumb_push, R.raw.tone_push, TransitionEffect.Roll2D_RL, TransitionEffect.Roll2D_LR,
            TransitionEffect.Roll2D_BT, TransitionEffect.Roll2D_TB),
    Slide(R.drawable.thumb_slide, R.raw.tone_slide, TransitionEffect.SLIDE_ANIM),
    CrossIn(R.drawable.thumb_crossin, R.raw.tone_crossin, TransitionEffect.CROSS_IN),
    FourTriangle(R.drawable.thumb_fourtriangle, R.raw.tone_fourtriangle, TransitionEffect.FOUR_TRIANGLE),
    EclipseIn(R.drawable.thumb_eclipsein, R.raw.tone_eclipsein, TransitionEffect.ECLIPSE_IN),
    PinWheel(R.drawable.thumb_pinwheel, R.raw.tone_pinwheel, TransitionEffect.PIN_WHEEL),
    SquareIn(R.drawable.thumb_squarein, R.raw.tone_squarein, TransitionEffect.SQUARE_IN),
    CircleIn(R.drawable.thumb_circlein, R.raw.tone_circlein, TransitionEffect.CIRCLE_IN),
    /**
     * Dynamic mixes effects drawn by the frame service (SQUARE_OUT, X_FADE) with a roll and a
     * mask.
     */
    Dynamic(R.drawable.thumb_dynamic, R.raw.tone_dynamic, TransitionEffect.SQUARE_OUT, TransitionEffect.Roll2D_TB,
            TransitionEffect.PIN_WHEEL, TransitionEffect.X_FADE),
    OpenDoor(R.drawable.thumb_opendoor, R.raw.tone_opendoor, TransitionEffect.OPEN_DOOR),
    HorizontalRect(R.drawable.thumb_horizontalrect, R.raw.tone_horizontalrect, TransitionEffect.HORIZONTAL_RECT),
    Fence(R.drawable.thumb_fence, R.raw.tone_fence, TransitionEffect.FENCE);

    private final int thumbnailRes;
    private final int musicRes;
    private final List<TransitionEffect> transitions;

    TransitionType(int thumbnailRes, int musicRes, TransitionEffect... transitions) {
        this.thumbnailRes = thumbnailRes;
        this.musicRes = musicRes;
        // Arrays.asList gives a fixed-size list backed by the varargs array: add and remove throw
        // UnsupportedOperationException. set would change the theme for every caller, since
        // getTransitions hands out this same list.
        this.transitions = Arrays.asList(transitions);
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    public int getMusicRes() {
        return musicRes;
    }

    public List<TransitionEffect> getTransitions() {
        return transitions;
    }
}
