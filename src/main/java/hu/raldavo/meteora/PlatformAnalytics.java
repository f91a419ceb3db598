/*
 * Holds the activity and, once initialize is called, a FirebaseAnalytics instance from the
 * application context; nothing is logged here.
 */
package hu.raldavo.meteora;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PlatformAnalytics {
    private MetDroidActivity mda;
    private FirebaseAnalytics mFirebaseAnalytics;

    PlatformAnalytics(MetDroidActivity mda) {
        this.mda = mda;
    }

    public void initialize() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mda.getApplicationContext());
    }
}
