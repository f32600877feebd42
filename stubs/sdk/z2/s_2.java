package z2;

/** Stand-in for the Google Mobile Ads SDK's VideoOptions (obfuscated z2.s_2) and its Builder (a_2, a() = build()). */
public final class s_2 {
    public static final class a_2 {
        public s_2 a() {
            return new s_2();
        }
    }
}
