/*
 * Drives daily birthday notifications. setupAlarm schedules a repeating RTC_WAKEUP broadcast back
 * to this receiver at 08:00. For that start action, onReceive does its work at most once per
 * calendar day, keeping the last handled date in shared preferences. It then loads every stored
 * row, compares the first five characters of each row's date text with today's dd-MM, and posts
 * one notification per match. Each notification has a round app icon, a "Send Card" action and a
 * tap target. The dismiss action cancels by the "notiid" extra.
 */
package barc.birthremind.birthagecal.ContactDataBase;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import barc.birthremind.birthagecal.Card_Activity;
import barc.birthremind.birthagecal.ContactBirthday_Activity;
import barc.birthremind.birthagecal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class C_BirthdayNotificationEventReceiver extends BroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    /**
     * Static so a later setupAlarm in the same process can cancel the alarm it set before; null
     * until setupAlarm first runs.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;
    Context mcontext;
    C_BirthList_DatabaseHelper myDb;
    /**
     * Filled by get_dbdata with keys 0, 1, 2 and so on, counted by totrecord, so the later loop
     * can look rows up by its index.
     */
    HashMap<Integer, ArrayList<String>> datamaplist = new HashMap<>();
    int totrecord=0;
    String db_date,formatdate;

    public C_BirthdayNotificationEventReceiver() {
    }

    public static void setupAlarm(Context context) {

        // Once the process restarts, these statics are null and nothing is cancelled here. The
        // PendingIntent from getStartPendingIntent still matches the old one, so setRepeating
        // replaces that alarm rather than adding a second.
        if(alarmManager!= null){
            alarmManager.cancel(alarmIntent);
        }

        Calendar calendar = Calendar.getInstance();
        // Today at 08:00:00; if that time has already passed, AlarmManager fires at once and then
        // every day.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmIntent = getStartPendingIntent(context);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

    }
    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, C_BirthdayNotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call,
        // which lets cancel and re-set match it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent= new Intent(context, C_BirthdayNotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);
        // Same request code as the start intent but a different action, so intent matching keeps
        // the two PendingIntents apart.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Handles the daily alarm (checks birthdays once per day) and notification dismissal.
    @Override
    public void onReceive(final Context context, final Intent intent) {
        mcontext=context;
        String action = intent.getAction();
        NotificationManager notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            SharedPreferences sharedPreferences = mcontext.getSharedPreferences("C_Bdatecheck", Context.MODE_PRIVATE);
            // The default 00-00-0000 can never equal a formatted date, so the first run on a
            // device always goes ahead.
            String lastd_one_date = sharedPreferences.getString("noti1", "00-00-0000");
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            String crntdate = formatter.format(calendar.getTime());

            // If the stored string is yesterday's date, today's date is stored and birthdays are
            // checked; a second start broadcast on the same day finds equal strings and does
            // nothing.
            if (!lastd_one_date.equalsIgnoreCase(crntdate)) {
                SharedPreferences.Editor editor = mcontext.getSharedPreferences("C_Bdatecheck", Context.MODE_PRIVATE).edit();
                editor.putString("noti1", crntdate);
                // commit writes synchronously before the database work, so the day counts as
                // handled even if get_dbdata then throws.
                editor.commit();
                get_dbdata();
            }
        }
    else if(ACTION_DELETE_NOTIFICATION.equals(action)) {
            // Cancels the id in "notiid", or id 0 when the extra is absent.
            notificationManager.cancel(intent.getIntExtra("notiid", 0));
        }

    }

    private void get_dbdata()
    {
        //get records
        myDb=new C_BirthList_DatabaseHelper(mcontext);
        Cursor res = myDb.getAllData();
        // Empty table: close both and post nothing.
        if (res.getCount() == 0) {res.close(); myDb.close(); return;}
        //all records add to arraylist
        while (res.moveToNext()) {
            //create new arraylist
            ArrayList<String> newdataarray = new ArrayList<>();
            // Columns by position: 0 is ID, 1 the name, 2 the date text; the contact id is not
            // read.
            newdataarray.add(res.getString(0));
            newdataarray.add(res.getString(1));
            newdataarray.add(res.getString(2));

            datamaplist.put(totrecord,newdataarray);
            //increment value
            totrecord++;
        }
        res.close();
        myDb.close();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
        String crntdate = formatter1.format(calendar.getTime());
        if(datamaplist.size()>0){
            for(int m=0;m<datamaplist.size();m++){
                ArrayList<String> tempList1 = datamaplist.get(m);
                //arraylist to values
                db_date = tempList1.get(2);
                //compare day and month
                formatdate = crntdate.substring(0, 5);
                // This needs the stored text to start with dd-MM, like today's dd-MM-yyyy, so the
                // year is ignored and a match happens every year. Text shorter than five
                // characters, or a null date, throws.
                db_date = db_date.substring(0, 5);

                if(formatdate.equals(db_date)){
                    processStartNotification(tempList1.get(1)," has a birthday today!");
                }
            }
        }
    }


    private void processStartNotification(String nametext, String bodytext) {
        Uri soundUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bm=BitmapFactory.decodeResource(mcontext.getResources(),R.mipmap.icon);
        Random random = new Random();
        // A random id from 1 to 1000 serves as both notification id and PendingIntent request
        // code. Same-day birthdays usually get separate notifications, but two equal draws make
        // the later one replace the earlier.
        int random_value = random.nextInt(1000) + 1;

        Intent intent = new Intent(mcontext, C_BirthdayIntentService.class);
        intent.putExtra("notiid", random_value);
        intent.setAction("ACTION_DELETE");
        PendingIntent d_intent=PendingIntent.getService(mcontext,random_value,intent,0);

        NotificationManager mNotificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Uses the same "default" channel id on every call, so repeat calls keep a single
            // channel.
            NotificationChannel mChannel = new NotificationChannel("default", "Channel name",importance);
            mChannel.setDescription("Channel description");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }


        Intent i_reminder = new Intent(mcontext, Card_Activity.class);
        i_reminder.putExtra("_name",nametext);
        i_reminder.putExtra("_from","service");
        // The per-notification request code keeps each card intent distinct; PendingIntent
        // matching ignores extras, so with a shared code FLAG_UPDATE_CURRENT would overwrite the
        // earlier name.
        PendingIntent intent_reminder = PendingIntent.getActivity(mcontext, random_value, i_reminder, PendingIntent.FLAG_UPDATE_CURRENT);

        //build notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mcontext,"default");
        builder.setContentTitle(nametext+bodytext)
                .setAutoCancel(true)
                .setColor(mcontext.getResources().getColor(R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setSmallIcon(R.drawable.notification_icon).addAction(0, "Send Card",intent_reminder)
                .setLargeIcon(getCircleBitmap(bm));
        Intent notificationIntent = new Intent(mcontext, ContactBirthday_Activity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mcontext, random_value,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // Swiping the notification away sends ACTION_DELETE_NOTIFICATION back to this receiver.
        builder.setDeleteIntent(getDeleteIntent(mcontext));

        mNotificationManager.notify(random_value, builder.build());
    }

    /**
     * Paints a filled oval over the whole bitmap area, then draws the source with SRC_IN so only
     * pixels inside the oval remain. The result is a round icon on a transparent background, or an
     * ellipse for non-square input.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Recycles the input bitmap, so the caller must not use it afterwards.
        bitmap.recycle();

        return output;
    }


}
