// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api.GoogleApiClient),
// which is not rebuilt here. Only the connection-failure callback the app implements.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
