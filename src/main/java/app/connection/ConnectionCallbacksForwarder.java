package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/** Passes connection events on to a {@link GoogleApiClient.ConnectionCallbacks}. */
public final class ConnectionCallbacksForwarder implements ConnectionListeners.ConnectionCallbacks {
    public final GoogleApiClient.ConnectionCallbacks callbacks;

    /**
     * No null check here, so a null callbacks only fails, with a NullPointerException, when the
     * first event arrives.
     */
    public ConnectionCallbacksForwarder(GoogleApiClient.ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnected(Bundle b) {
        // The bundle is handed on unchanged.
        callbacks.onConnected(b);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        callbacks.onConnectionSuspended(cause);
    }
}
