/*
 * Single-method callback a caller implements to receive progress updates as a float.
 */
package util;

/**
 * Told how far frame generation has got, as a fraction from 0 to 1.
 */
public interface OnProgressListener {
    void onProgress(float progress);
}
