// Stand-in for the Google Play services common API: a failure the user can resolve in a system
// screen (here: the location settings), started for a result from the given activity.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!mStatus.hasResolution())
            return;
        try {
            activity.startActivityForResult(mStatus.getResolutionIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
