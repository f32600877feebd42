/*
 * Maps each FilterType to a new GPUImage filter on every call, so each caller gets its own
 * instance. NONE and any unlisted type fall to the plain GPUImageFilter, which draws the picture
 * unchanged; context is not used.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The colour effects a user can lay over pictures, and the GPUImage filter of each.
 */
public class FilterHelper {
    public enum FilterType {
        NONE, GRAYSCALE, SEPIA, INVERT, CONTRAST, BRIGHTNESS, SATURATION, VIGNETTE, SKETCH, TOON
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case CONTRAST:
                // CONTRAST and SATURATION use 2.0 where GPUImage's neutral value is 1.0, and
                // BRIGHTNESS adds 0.25 on a -1 to 1 scale where 0 is unchanged.
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.25f);
            case SATURATION:
                return new GPUImageSaturationFilter(2.0f);
            case VIGNETTE:
                // VIGNETTE, SKETCH and TOON use the library's default settings.
                return new GPUImageVignetteFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
