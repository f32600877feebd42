package app.connection;

import com.google.android.gms.common.api.GoogleApiClient;

import common.ConnectionResult;

/** Passes connection failures on to a {@link GoogleApiClient.OnConnectionFailedListener}. */
public final class ConnectionFailedForwarder implements ConnectionListeners.ConnectionFailedListener {
    public final GoogleApiClient.OnConnectionFailedListener listener;

    /**
     * A null listener is accepted here and only throws a NullPointerException at the first
     * failure.
     */
    public ConnectionFailedForwarder(GoogleApiClient.OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // The result object is passed on as is.
        listener.onConnectionFailed(connectionResult);
    }
}
