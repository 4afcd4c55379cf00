/*
 * Handles incoming push messages. When the stored "notification_enable" value is 0, each message
 * is dropped. Otherwise the "message" field is shown as a system notification. A non-empty data
 * map is then saved as a Notification record stamped with the local time and the user id, plus a
 * question and answer when a JSON "payload" is present. Last, if MainActivity.activity is set, a
 * refresh of the menu's user data is posted to the main thread.
 */
package pro.jalbevik.hotdog.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any value other than 0 lets the message through.
        if(SharedPreferencesAPI.readInt("notification_enable") == 0) {
            return;
        }
        final Map<String, String> data = remoteMessage.getData();
        Log.e(TAG,"From: " + remoteMessage.getFrom());
        try {
            // If "message" is missing, null is passed as the body. Any exception while showing the
            // notification is caught, so the storage step below still runs.
            String  message = data.get("message");
            sendNotification(message);
        }catch (Exception e){}
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, remoteMessage.getData().toString());
            // The date is stored as formatted text, and NotificationAdapter shows it exactly as
            // stored.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            final String currentDateandTime = sdf.format(new Date());

            Notification notification = new Notification();
            notification.setTitle("HOT DOG");
            notification.setMessage(remoteMessage.getData().get("message"));
            notification.setType(remoteMessage.getData().get("type"));
            notification.setDate(currentDateandTime);
            // When no user is stored, getId returns -1 and the stored user id is "-1".
            notification.setUserID(SharedPreferencesAPI.getId() + "");

            String payload = remoteMessage.getData().get("payload");

            // Both keys are read before either setter runs, so if either key is missing a
            // JSONException skips both setters. The answer then stays null, and
            // NotificationAdapter hides the answer block for that row.
            if (payload != null) {

                JSONObject jsonObject;

                String questionMessage;
                String answerMwssage;
                try {
                    jsonObject = new JSONObject(payload);
                    questionMessage = jsonObject.getString("questionMessage");
                    answerMwssage = jsonObject.getString("answerMessage");

                    notification.setQuestionMessage(questionMessage);
                    notification.setAnswerMessage(answerMwssage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            try {
                // The service can run without the helper having been initialized, so it is created
                // here from the application context before use.
                if(HelperFactory.getHelper()==null){
                    HelperFactory.setHelper(getApplicationContext());
                }
                HelperFactory.getHelper().getNotificationsDAO().create(notification);
                Log.e(TAG, HelperFactory.getHelper().getNotificationsDAO().getAllNotifications().toString());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // onMessageReceived runs off the main thread, so the menu update is posted to the main
        // looper. It is skipped when no activity is registered.
        if (MainActivity.activity == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.activity.getMenuFragment().updateUserData();
            }
        };
        mainHandler.post(myRunnable);

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // MainActivity. Calling cancelAll and then notify with id 1 means only the newest
        // notification is visible.
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle("HOT&DOG")
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notificationManager.notify(1, notificationBuilder.build());
    }
}
