package styles;

import mymovie.trimmer.videomaker.videoeditor.R;

/**
 * The app's styleable attribute sets, as aapt generates them.
 */
public class Attrs {
    public static final int[] RoundedHorizontalProgressBar = R.styleable.RoundedHorizontalProgressBar;
    public static final int[] ScaleCardLayout = R.styleable.ScaleCardLayout;
}
