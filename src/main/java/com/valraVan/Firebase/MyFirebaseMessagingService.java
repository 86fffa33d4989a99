/*
 * Handles Firebase Cloud Messaging events for the signed-in session. New registration tokens go to
 * SessionManager. Each data message whose "location" matches the session's stored location is
 * rebroadcast in-process as a "MyData" intent and shown as a high-priority notification that opens
 * MainActivity. The session and broadcast manager are created in onCreate, which the platform runs
 * before the token and message callbacks. Messages are dropped without notice when logged out,
 * when they carry no location, or when they name another location.
 */
package com.valraVan.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valraVan.R;
import com.valraVan.Session.SessionManager;
import com.valraVan.activities.MainActivity;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * Delivers intents only to receivers registered inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;
    SessionManager manager;
    Uri defaultRingtoneUri;
    /**
     * Created with the service instance and released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new SessionManager(MyFirebaseMessagingService.this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // Hands each refreshed registration token to the session for storage.
        manager.saveTokenId(s);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Local receivers must register for action "MyData". Extra data1 holds the sender and
        // extra data holds the payload map as JSON text, e.g. {"location":"A","name":"B"}.
        Intent intent = new Intent("MyData");
        intent.putExtra("data1", remoteMessage.getFrom());
        Log.v("OrderNotify", "Message Received... notification===");
        JSONObject jsonData = new JSONObject(remoteMessage.getData());
        intent.putExtra("data", jsonData.toString());
        // Checks run in order: login first, then a non-null location, then a location match. A
        // failure at any step ends handling with no broadcast and no notification.
        if (manager.isLoggedIn()) {
            if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("location") != null) {
                // The match ignores case, so a stored "North" accepts a message location of
                // "north".
                if (manager.getKeyLocation().equalsIgnoreCase(remoteMessage.getData().get("location"))) {
                    // The broadcast goes out before the notification is built, so open screens are
                    // updated even if posting the notification fails.
                    broadcastManager.sendBroadcast(intent);
                    sendNotification(remoteMessage.getData());
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message data received.
     */
    private void sendNotification(Map<String, String> messageBody) {
        // A failure to build or post the notification is logged, not thrown.
        try {

            // If MainActivity is already in the task, the activities above it are finished and it
            // comes to the front instead of a new copy starting.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_IMMUTABLE, which Android 12
            // requires, keeps its intent as built. Request code 0 is shared by every notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.qlik_order);
            NotificationChannel mChannel = null;

            Uri soundUrl = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tone);
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.outlook);
            Log.d(TAG, "sendNotification: getPackageName==" + soundUrl.getPath());
            // Channels exist only from Android 8.0 (API 26). Creating an id that already exists,
            // here "my_channel_01", keeps the channel's earlier lights, vibration and importance
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel("my_channel_01", "Oreo_Channel", importance);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }

            }
            // A payload without a "name" key produces "... new order from null".
            String stringMsg = "you have received new order from " + messageBody.get("name");
            // The big-text style shows the order sentence when expanded, with the payload's
            // "message" as the expanded title. The collapsed view shows that same "message" as its
            // text.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.qlik_order)
                    .setTicker(getString(R.string.app_name))
                    .setWhen(0)
                    .setLargeIcon(icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(stringMsg).setBigContentTitle(messageBody.get("message")))

                    .setContentText(messageBody.get("message"))
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                    .setChannelId("my_channel_01")
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(mChannel);
            }

            // Notification id 0 is fixed, so each new order replaces the previous notification
            // instead of stacking beside it.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "sendNotification failed", e);
        }

    }

    @Override
    public void onDestroy() {
        // Frees the player's native resources before the service is torn down.
        mediaPlayer.release();
        super.onDestroy();
    }

}
