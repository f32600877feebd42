package app.analytics;

public final class SuppressingStrategy extends SuppressionStrategy {
  public final SuppressionMap suppressions = new SuppressionMap();

  @Override
  public final void addSuppressed(Throwable throwable, Throwable suppressed) {
    if (suppressed == throwable)
      throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
    if (suppressed != null) {
      this.suppressions.getList(throwable, true).add(suppressed);
      return;
    }
    throw new NullPointerException("The suppressed exception cannot be null.");
  }
}
