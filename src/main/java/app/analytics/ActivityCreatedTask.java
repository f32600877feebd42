package app.analytics;

import android.app.Activity;
import android.os.Bundle;

import wrapper.ObjectWrapper;

public final class ActivityCreatedTask extends MeasurementService.ServiceTask {
  public final MeasurementService.ActivityCallbacks callbacks;
  public final Bundle bundle;
  public final Activity activity;

  public ActivityCreatedTask(MeasurementService.ActivityCallbacks callbacks, Activity activity, Bundle bundle) {
    callbacks.service.super();
    this.callbacks = callbacks;
    this.activity = activity;
    this.bundle = bundle;
  }

  @Override
  public final void run() {
    MeasurementService.getRemoteService(this.callbacks.service).onActivityCreated(ObjectWrapper.wrap(this.activity), this.bundle, this.elapsedTime);
  }
}
