// Stand-in for the Google Play services common API: the outcome of a call, with an optional
// activity intent that lets the user resolve a failure.
package com.google.android.gms.common.api;

import android.content.Intent;

public final class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    Intent getResolutionIntent() {
        return resolution;
    }
}
