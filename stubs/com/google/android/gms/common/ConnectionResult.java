// Stand-in for Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult),
// which is not rebuilt here.
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
