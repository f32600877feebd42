package app.analytics;

public interface Capabilities {
  boolean isAvailable();

  boolean isConnected();

  boolean isInitialized();

  boolean isLoaded();

  boolean isClosed();

  boolean isPaused();

  boolean isRunning();
}
