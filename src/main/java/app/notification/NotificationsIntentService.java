/*
 * Turns each incoming work intent into an ordered broadcast. An intent that carries the device
 * bundle extra is forwarded with its action and that bundle. Any other intent becomes a
 * notification broadcast built from its intent_action and intent_data extras.
 */
package app.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cysania.collection.application.IRIApplication;

public class NotificationsIntentService extends IntentService {
    public NotificationsIntentService() {
        super("NotificationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null){
            if(intent.getParcelableExtra("com.zebra.scannercontrol.data.bluetooth.device") != null){
                forwardDeviceBroadcast(intent);
            }
            else {
                sendNotificationBroadcast(intent.getStringExtra("intent_action"), intent.getStringExtra("intent_data"));
            }
        }
    }

    private void forwardDeviceBroadcast(Intent inputIntent){
        Intent outIntent = new Intent(inputIntent.getAction());
        // Only the action and this bundle carry over; the cast needs the extra to be a Bundle.
        Bundle b = (Bundle)inputIntent.getParcelableExtra("com.zebra.scannercontrol.data.bluetooth.device");
        outIntent.putExtra("com.zebra.scannercontrol.data.bluetooth.device", b);
        sendOrderedBroadcast(outIntent, null);
    }

    private void sendNotificationBroadcast(String intentAction, String text){
        Intent intent = new Intent(intentAction);
        intent.putExtra("notifications_text", text);
        // Post-increment: the shared counter's current value is sent and the counter moves on, so
        // 5 is sent and 6 remains.
        intent.putExtra("notifications_id", IRIApplication.notificationId++);
        sendOrderedBroadcast(intent, null);
    }
}
