package z2;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (obfuscated z2.b_2). Every callback is a
 * no-op that subclasses may override and call through super: a() closed, a(int) failed to load,
 * c() left application, d() loaded, e() opened.
 */
public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
