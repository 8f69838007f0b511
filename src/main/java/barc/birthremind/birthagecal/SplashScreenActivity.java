/*
 * On every launch, marks the app as opened for NotifyReceiver and re-arms that receiver's daily
 * 09:00 alarm. It then moves on to StartingActivity: after a three-second splash, or at once when
 * StartingActivity.SplashScreenLock is set.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);

        //notification daily once
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = formatter.format(calendar.getTime());

        SharedPreferences sharedPreferences = getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any non-null value makes NotifyReceiver skip its next prompt; the date text itself is
        // never compared.
        editor.putString("noti", dateString);
        editor.commit();

        // Reuses the same Calendar after formatting, moving it to today at 09:00:00; if that time
        // has passed, the alarm fires at once.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(this, NotifyReceiver.class);
        // The same intent and request code 0 give the same PendingIntent on each launch, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);





        if(!StartingActivity.SplashScreenLock) {
            Handler handler = new Handler();
            // After 3000 ms the splash starts StartingActivity and finishes itself, so Back does
            // not return to the splash.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreenActivity.this,
                            StartingActivity.class);
                    SplashScreenActivity.this.startActivity(intent);
                    finish();
                }
            }, 3000);
        }
        else {
            Intent startIntent = new Intent(SplashScreenActivity.this, StartingActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

}
