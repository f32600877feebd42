package z2;

/**
 * Stand-in for the Google Mobile Ads SDK's VideoController under its half-renamed name:
 * a() = hasVideoContent (false), VideoLifecycleCallbacks.a() = onVideoEnd.
 */
public class VideoController {
    public boolean a() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static abstract class VideoLifecycleCallbacks {
        public void a() {
        }
    }
}
