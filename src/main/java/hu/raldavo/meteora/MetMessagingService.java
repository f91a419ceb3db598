package hu.raldavo.meteora;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push messages: a new token is stored as the install id; a message (the wakeup topic) saves the
 * last known location and asks the open app to refresh its saved places.
 */
public class MetMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PlatformMessagingHelper.onNewToken(token, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        WorkManager.getInstance(getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(LastLocationSaverWorker.class).build());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MetDroidActivity.ACTION_REFRESHMYPLACES));
    }
}
