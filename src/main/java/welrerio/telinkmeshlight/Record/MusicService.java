/*
 * Runs as a foreground service whose only job is its notification; binding throws. The first start
 * command carrying a non-null "INTENT_FLAG_KEY" extra stores that flag and posts the notification.
 * Through buildContentIntent the flag then decides whether tapping the notification opens
 * ActivityTabForLight. onDestroy removes the notification together with the foreground state.
 */
package welrerio.telinkmeshlight.Record;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.ActivityTabForLight;

public class MusicService extends Service {

    private String flag;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("un support bind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start that yields a flag has any effect; later starts, and restarts with
        // a null intent, leave the flag and the notification unchanged.
        if (flag == null && intent != null) {
            flag = intent.getStringExtra("INTENT_FLAG_KEY");
            if (flag != null) {
                showForegroundNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only "INTENT_START_APP_CONTROL" maps to an activity; any other flag returns null, and the
     * notification is then posted without a tap action.
     */
    private Intent buildContentIntent() {
        if (flag == null) {
            return null;
        }
        switch (flag) {
            case "INTENT_START_APP_CONTROL":
                return new Intent(getApplicationContext(), ActivityTabForLight.class);
            default:
                return null;
        }
    }

    private void showForegroundNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            // Channels exist from Android O on. This one is created only when absent, so this code
            // never changes an existing channel's name or low importance.
            if (notificationManager.getNotificationChannel("com.welrerio.wifi.music.channel") == null) {
                String channelName = getString(R.string.music_channel_name);

                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel channel = new NotificationChannel(
                        "com.welrerio.wifi.music.channel", channelName, importance);

                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent contentIntent = buildContentIntent();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.welrerio.wifi.music.channel")
                .setContentText(getString(R.string.mic_service_content))
                .setContentTitle(getString(R.string.app_name) + getString(R.string.content_music_play_background))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher);

        if (contentIntent != null) {
            // FLAG_IMMUTABLE gives the explicit mutability flag that recent Android versions
            // require, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
            // request code 0.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, flags);
            builder.setContentIntent(pendingIntent);
        }
        startForeground(123, builder.build());
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
