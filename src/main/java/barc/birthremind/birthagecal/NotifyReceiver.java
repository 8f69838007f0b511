/*
 * Posts a daily prompt notification that opens StartingActivity, but only on days after which the
 * app was not opened. SplashScreenActivity stores a value under "noti" in "noticheck" on each
 * launch. A broadcast then clears that flag instead of notifying, and it shows the prompt only
 * when the flag is already null.
 */
package barc.birthremind.birthagecal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotifyReceiver extends BroadcastReceiver {
    /**
     * Starts at 100 for each receiver instance; the increment after notify only changes this
     * instance's value.
     */
    int MID=100;


    @Override
    public void onReceive(Context c, Intent i) {
        long when = System.currentTimeMillis();
        SharedPreferences sharedPreferences = c.getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        String check = sharedPreferences.getString("noti", null);
        // Opening the app sets the flag, so the next broadcast only clears it. The broadcast after
        // that, with no launch in between, shows the prompt.
        if(check==null) {

            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Shares the "default" channel id with the birthday notifications; once the
                // channel exists, later creation calls don't change its importance.
                NotificationChannel mChannel = new NotificationChannel("default", "Channel name",importance);
                mChannel.setDescription("Channel description");
                nm.createNotificationChannel(mChannel);
            }

            Bitmap bm = BitmapFactory.decodeResource(c.getResources(),
                    R.mipmap.ic_launcher); // Create a PendingIntent to start the Main Activity

            Intent mainIntent = new Intent(c, StartingActivity.class);
            // If StartingActivity already runs in the task, the activities above it are finished
            // and it comes to the top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent mainActivity = PendingIntent.getActivity(c, 0,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(c,"default");
            builder.setContentTitle(c.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("set your close person birthday reminder using this app, Tap to start"))
                    .setSound(soundUri)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bm)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setContentIntent(mainActivity)
                    .setVibrate(new long[]{1000,1000,1000,1000,1000});

            nm.notify(MID, builder.build());

           MID++;
        }
        else{
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null removes the key, so the next getString returns the null default and the
            // prompt shows.
            editor.putString("noti",null);
            editor.commit();
        }
    }
}
