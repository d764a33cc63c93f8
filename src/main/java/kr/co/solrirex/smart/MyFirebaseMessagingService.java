/*
 * Receives Firebase Cloud Messaging callbacks and turns messages that carry a notification payload
 * into system notifications. onCreate registers a high-importance channel on Android 8 and later,
 * so the channel exists before any notification is built with CHANNEL_ID. onNewToken stores each
 * refreshed token in the shared Global.fcmToken field. onMessageReceived passes the title, body
 * and any "deeplink" data value to sendNotification, which builds a pending intent that opens
 * MainActivity with that deeplink as an extra. Every notification uses request code 0 and
 * notification id 0, so a newer message replaces the one already shown. getbitmap separately
 * downloads an image from a URL and decodes it.
 */
package kr.co.solrirex.smart;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.solrirex.smart.activities.MainActivity;
import kr.co.solrirex.smart.globals.Global;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "solrirex_smart_default_channel";

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs each time the service is created; creating a channel whose id already exists
        // updates its name and description instead of adding a second channel.
        createNotificationChannel();
    }


    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Register the channel with the system
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default Channel", importance);
            channel.setDescription("This is the default channel used for all notifications");

            // The class-based getSystemService overload needs API 23, which this API 26 branch
            // always satisfies.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Each refresh overwrites the previous value, so code that reads Global.fcmToken later
        // sees only the latest token; nothing here sends it anywhere.
        Global.fcmToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Map.get returns null when the message has no "deeplink" key, so the extra put on the
            // intent may be null.
            String deeplink = remoteMessage.getData().get("deeplink");
            sendNotification(
                    remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getTitle(),
                    "",
                    deeplink
            );
        }
    }

    private void sendNotification(String messageBody, String messageTitle, String messageSubText, String deeplink) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("deeplink", deeplink);
        // If MainActivity is already in the task, the activities above it are finished and it
        // receives this intent instead of a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required when targeting Android 12 (API 31) or later. FLAG_ONE_SHOT
        // lets the intent fire only once. FLAG_UPDATE_CURRENT puts this deeplink into a pending
        // intent that an earlier, untapped notification left.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, posting a new message replaces the earlier notification rather
        // than adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer " + token);
    }

    /**
     * The network request runs on the calling thread, so on the main thread Android throws
     * NetworkOnMainThreadException. The method returns null on any IOException, including a
     * malformed URL, and BitmapFactory.decodeStream also returns null when the bytes are not an
     * image. The stream is closed by try-with-resources before the finally block disconnects the
     * connection.
     */
    public static Bitmap getbitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
