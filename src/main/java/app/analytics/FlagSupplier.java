package app.analytics;

// Exposes the flag values through a memoized provider.
public final class FlagSupplier implements Provider {
  public static FlagSupplier instance = new FlagSupplier();
  public final Provider<Flags> provider;

  public FlagSupplier() {
    this(Providers.memoize(new DefaultFlagsFactory()));
  }

  public FlagSupplier(Provider<Flags> provider) {
    this.provider = Providers.memoize(provider);
  }

  public static boolean isEnabled() {
    return ((Flags) instance.get()).isEnabled();
  }

  public static boolean isActive() {
    return ((Flags) instance.get()).isActive();
  }

  @Override
  public final Object get() {
    return this.provider.get();
  }
}
