/*
 * Keeps the Firebase Cloud Messaging registration token in default shared preferences and
 * subscribes to a wake-up topic. doRegToken fetches the token and, on success, saveRegistration
 * stores it as meteora_install_id prefixed with android_ and sets meteora_install_id_istoken;
 * onNewToken routes refreshed tokens to the same save. unregToken deletes the token and, only if
 * that succeeds, fetches and stores a new one. subscribeToWakeupTopic does nothing until that flag
 * is true and only logs the outcome.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

class PlatformMessagingHelper {

    private static final String TAG = "PlatformMessagingHelper";

    private static final String WAKEUP_TOPIC_NAME = "hu.raldavo.meteora.fcm_event";

    static void doRegToken(final Context siv) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed fetch stores nothing, so any earlier id stays in place.
                if (task.isSuccessful()) saveRegistration(siv, task.getResult());
            }
        });


    }

    static void unregToken(final Context finalctx) {
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    doRegToken(finalctx);
                }
            }
        });
    }

    public static void saveRegistration(final Context gsiv, String token) {
        // Uses the application context so every caller writes the same preferences; commit writes
        // synchronously, and a token abc is stored as android_abc.
        Context siv = gsiv.getApplicationContext();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(siv);

        String meteora_install_id_val = "android_" + token;

        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("meteora_install_id", meteora_install_id_val);  // android_

        editor.putBoolean("meteora_install_id_istoken", true);
        editor.commit();
    }

    public static void onNewToken(String token, Context gsiv) {
        saveRegistration(gsiv, token);
    }

    public static void subscribeToWakeupTopic(Context ctx) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        Boolean isToken = sharedpreferences.getBoolean("meteora_install_id_istoken", false);

        // The flag defaults to false, so no subscription is tried before a token has been saved.
        if (!isToken)
            return;

        FirebaseMessaging.getInstance().subscribeToTopic(WAKEUP_TOPIC_NAME)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful())
                            Log.d(TAG, "topic subscription FAILED!");
                        else
                            Log.d(TAG, "topic subscription OK");
                    }
                });

    }
}
