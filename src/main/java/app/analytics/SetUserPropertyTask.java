package app.analytics;

import android.os.Bundle;

public final class SetUserPropertyTask extends MeasurementService.ServiceTask {
  public final MeasurementService service;
  public final Bundle extras;

  public SetUserPropertyTask(MeasurementService service, Bundle bundle) {
    service.super();
    this.service = service;
    this.extras = bundle;
  }

  @Override
  public final void run() {
    MeasurementService.getRemoteService(this.service).setConditionalUserProperty(this.extras, this.timestamp);
  }
}
