// Stand-in for Firebase Analytics: one instance per process; nothing is collected or sent.
// The real library starts Firebase as the process starts, and messaging's auto-init makes the
// registration token then; here that start comes with getInstance, which the app calls as it starts.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken();
        return instance;
    }
}
