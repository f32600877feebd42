package app.analytics;

import android.os.Bundle;
import android.os.IInterface;

public interface EventService extends IInterface {
  void logEvent(String origin, String name, Bundle params, long timestamp);

  int getVersion();
}
