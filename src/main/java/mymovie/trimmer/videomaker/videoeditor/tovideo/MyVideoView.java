/*
 * A video view that reports play and pause to one optional listener, calling it right after the
 * platform's own start or pause has run.
 */
package mymovie.trimmer.videomaker.videoeditor.tovideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    /**
     * Set through setOnPlayPauseListner; while it is null, start and pause only do what VideoView
     * does.
     */
    public OnPlayPauseListener listener;

    public interface OnPlayPauseListener {
        void onVideoPause();

        void onPlay();
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context) {
        super(context);
    }

    public void setOnPlayPauseListner(OnPlayPauseListener listener) {
        this.listener = listener;
    }

    public void start() {
        super.start();
        if (this.listener != null) {
            this.listener.onPlay();
        }
    }

    public void pause() {
        super.pause();
        if (this.listener != null) {
            this.listener.onVideoPause();
        }
    }
}
