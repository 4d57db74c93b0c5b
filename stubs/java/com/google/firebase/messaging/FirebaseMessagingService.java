// Stand-in for Firebase's messaging service (no registry serves it as a jar): a started service
// fed by intents whose extras are the push's data ("from" is the sender; "title" and "body", when
// present, the notification part).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                // Plain title and body extras become the notification here, unlike Firebase, which
                // reads its own prefixed keys.
                if (!key.equals("from") && !key.equals("title") && !key.equals("body")) data.put(key, String.valueOf(extras.get(key)));
            }
            RemoteMessage.Notification notification = extras.containsKey("title") || extras.containsKey("body")
                    ? new RemoteMessage.Notification(extras.getString("title"), extras.getString("body")) : null;
            onMessageReceived(new RemoteMessage(extras.getString("from"), data, notification));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
