package z2;

/**
 * Stand-in for the Google Mobile Ads SDK's VideoController (obfuscated z2.r_2): a() =
 * hasVideoContent (false: no ad is ever delivered), a(a_2) = setVideoLifecycleCallbacks; a_2 is
 * VideoLifecycleCallbacks with a() = onVideoEnd.
 */
public class r_2 {
    public boolean a() {
        return false;
    }

    public void a(a_2 callbacks) {
    }

    public static abstract class a_2 {
        public void a() {
        }
    }
}
