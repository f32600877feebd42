package app.analytics;

public interface Supported {
  boolean isSupported();
}
