// Stand-in for the Google Play services common API: the status codes the stand-ins report.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {
    }
}
