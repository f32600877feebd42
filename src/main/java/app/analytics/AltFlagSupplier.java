package app.analytics;

// Exposes the flag values through a memoized provider.
public final class AltFlagSupplier implements Provider {
  public static AltFlagSupplier instance = new AltFlagSupplier();
  public final Provider<AltFlags> provider;

  public AltFlagSupplier() {
    this(Providers.memoize(new AltFlagsFactory()));
  }

  public AltFlagSupplier(Provider<AltFlags> provider) {
    this.provider = Providers.memoize(provider);
  }

  public static boolean isEnabled() {
    return ((AltFlags) instance.get()).isEnabled();
  }

  public static boolean isActive() {
    return ((AltFlags) instance.get()).isActive();
  }

  @Override
  public final Object get() {
    return this.provider.get();
  }
}
