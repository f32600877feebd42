package app.analytics;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BundleReceiverStub extends BinderBase implements BundleReceiver {
  public BundleReceiverStub() {
    super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Transaction 1 carries a single Bundle argument.
    if (code == 1) {
      receive(ParcelUtil.readParcelable(data, Bundle.CREATOR));
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
