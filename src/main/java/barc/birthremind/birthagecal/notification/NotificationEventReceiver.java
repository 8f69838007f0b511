/*
 * Schedules a daily 8:00 wake-up alarm aimed at this receiver and, when it fires, scans the stored
 * birthdays on a background task and posts reminder notifications. setupAlarm and cancelAlarm
 * build the same broadcast PendingIntent, so a cancel matches the alarm that was set. On the start
 * action, a "datecheck" preference holding today's dd-MM-yyyy date limits the scan to once per
 * day. CopyDataAsync then runs get_dbdata, which loads every row into datamaplist, rolls past
 * dates forward through pastdate_remove, and calls processStartNotification for birthdays that
 * fall today or 1, 2 or 7 days ahead. Instance fields such as mcontext and myDb are set in
 * onReceive and get_dbdata and read by the later helpers, so mcontext must be assigned before
 * anything else runs.
 */
package barc.birthremind.birthagecal.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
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
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import barc.birthremind.birthagecal.Birthday_list_Activity;
import barc.birthremind.birthagecal.Card_Activity;
import barc.birthremind.birthagecal.DatabaseHelper;
import barc.birthremind.birthagecal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class NotificationEventReceiver extends BroadcastReceiver {

    /**
     * Action that onReceive routes to the once-a-day birthday scan.
     */
    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    /**
     * Action that onReceive routes to cancelling a notification.
     */
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    Context  mcontext;
    DatabaseHelper myDb;
    /**
     * Rows from getAllData keyed by their 0-based read order, so the keys run 0 to size-1 without
     * gaps and get_dbdata can walk them by index.
     */
    HashMap<Integer, ArrayList<String>> datamaplist =new HashMap<>();
    /**
     * Next key for datamaplist; starts at 0 for each new receiver instance.
     */
    int totrecord=0;
    String db_date,formatdate;






    /**
     * Kept from the last setupAlarm call in this process so that a later call cancels the earlier
     * repeating alarm first; both are null in a fresh process.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;

    public static void setupAlarm(Context context) {
        if (alarmManager!= null) {
            alarmManager.cancel(alarmIntent);
        }

        // Today at 08:00:00 local time; if that moment has already passed, AlarmManager delivers
        // the first trigger right away and then repeats daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long notifyAt = calendar.getTimeInMillis();
        long repeatAt = AlarmManager.INTERVAL_DAY;
        int alarmType = AlarmManager.RTC_WAKEUP;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = getStartPendingIntent(context);
        alarmManager.setRepeating(alarmType, notifyAt, repeatAt, alarmIntent);

    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        alarmMgr.cancel(getStartPendingIntent(context));
    }




    private static long getTriggerAt(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }



    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent identity,
     * which lets cancelAlarm match the alarm registered by setupAlarm.
     */
    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same request code 0 as the start intent, but the different action keeps the two
     * PendingIntents distinct, because intent matching compares actions.
     */
    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stored in a field because get_dbdata and processStartNotification read it instead of
        // taking a parameter.
        mcontext=context;

        NotificationManager notificationManager = (NotificationManager) mcontext
                .getSystemService(Context.NOTIFICATION_SERVICE);


        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            // Day of the last scan as dd-MM-yyyy; formatting never produces the default
            // "00-00-0000", so the first alarm always runs the scan.
            String _dbday= mcontext.getSharedPreferences("datecheck",Context.MODE_PRIVATE).getString("noti1","00-00-0000");
            Calendar currentTime = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String _currentday = dateFormat.format(currentTime.getTime());

            // Run the check only once per day
            if(!_dbday.equalsIgnoreCase(_currentday)) {
                // The day is written before the scan starts, so a scan that stops part way is not
                // repeated until the next day.
                SharedPreferences.Editor editor= mcontext.getSharedPreferences("datecheck", Context.MODE_PRIVATE).edit();
                editor.putString("noti1", _currentday);
                editor.commit();

                // Database work and notifications run off the main thread, and onReceive returns
                // without waiting for them.
                new CopyDataAsync().execute();
            }

            return;
        }

        if (ACTION_DELETE_NOTIFICATION.equals(action)) {
            // Falls back to id 0 when the extra is absent.
            int notificationId = intent.getIntExtra("notiid", 0);

          notificationManager.cancel(notificationId);

            return;
        }
    }


    /**
     * Only doInBackground does any work; the other callbacks are empty.
     */
    class CopyDataAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            get_dbdata();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {



        }

        @Override
        protected void onPostExecute(String result) {


        }
    }
    /**
     * Reads every row, then for each one updates its next date and day count and picks the
     * notification to post, if any. Columns 0 to 6 are passed on in order as pastdate_remove's id,
     * image, name, birthdate, reminderday, sortdate and elapseday.
     */
    private void get_dbdata() {
        myDb= new DatabaseHelper(mcontext);

        Cursor res =myDb.getAllData();
        // An empty table closes both handles and posts nothing.
        if(res.getCount() == 0) {
            res.close();
            myDb.close();
            return;
        }

        while (res.moveToNext()) {
            ArrayList<String> myList = new ArrayList<String>();
            myList.add(res.getString(0));
            myList.add(res.getString(1));
            myList.add(res.getString(2));
            myList.add(res.getString(3));
            myList.add(res.getString(4));
            myList.add(res.getString(5));
            myList.add(res.getString(6));
            datamaplist.put(totrecord,myList);

            totrecord++;

        }
        res.close();

        //Here we use the getTime() method to fetch the date//

        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormat.format(currentTime.getTime());


        if(datamaplist.size()>0)
        {

            for(int k=0;k<datamaplist.size();k++) {
                ArrayList<String> datalist = datamaplist.get(k);
                pastdate_remove(datalist.get(0),datalist.get(1),datalist.get(2),datalist.get(3),datalist.get(4),datalist.get(5),datalist.get(6));
                 db_date=datalist.get(3);
                 // The first five characters of dd-MM-yyyy are dd-MM, so the birth year is
                 // ignored; for example, today 12-03-2024 and birthdate 12-03-1990 both give
                 // 12-03.
                 formatdate =date.substring(0,5);
                 db_date=db_date.substring(0,5);
                if (formatdate.equals(db_date)) {

                    // Arguments are the name column, the message text and the image path column.
                    processStartNotification(datalist.get(2), " has a birthday today!",datalist.get(1));
                }

                try{
                    // Parsing "dd-MM" reads only the leading day and month and ignores the rest.
                    // Both dates land in the same default year, 1970. A birthday that has passed
                    // this calendar year falls in the next, 365 days on. Example: today 05-03,
                    // birthday 12-03, gap 7; today 30-12, birthday 01-01, gap 2.
                    SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM");

                    Date first_date = simpleFormat.parse(date);
                    Date second_date = simpleFormat.parse(datalist.get(3));



                    long diff = second_date.getTime() - first_date.getTime();
                    long _diff= Math.round(diff/(1000*60*60*24.0));
                    if (_diff < 0) {
                        _diff += 365;
                    }

                if(datalist.get(4)!=null) {
                        // Column 4 holds the lead time in days. Only 1, 2 and 7 produce a message,
                        // so a match on any other value, including 0, posts nothing here.
                        if(_diff==Long.parseLong(datalist.get(4)))
                        {
                            if (_diff == 1) {
                                processStartNotification(datalist.get(2), " has a birthday tomorrow !",datalist.get(1));

                            } else if (_diff == 2) {
                                processStartNotification(datalist.get(2), " has a birthday after 2 days !",datalist.get(1));

                            } else if (_diff == 7) {
                                processStartNotification(datalist.get(2), " has a birthday after 7 days !",datalist.get(1));

                            }
                        }

                }
                }catch (ParseException e){

                }

            }

        }
        myDb.close();


    }
    /**
     * Day count most recently computed by pastdate_remove; within the shown code it is only read
     * inside that method.
     */
    int tempelapse_day;

    // Moves a past date to the next year, otherwise stores the days left until it
    private void pastdate_remove(String id,String image, String name, String birthdate, String reminderday, String sortdate, String elapseday) {
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date_cur = dateFormat.format(currentTime.getTime());
        // Formatting and then parsing drops the time of day, so today is compared as midnight.
        Date currentformatdate= stringtodate(date_cur);
        Date birthdaydate= stringtodate(sortdate);
        // A date equal to today does not count as past; it stays as it is and gets a count of 0.
        if(birthdaydate.compareTo(currentformatdate)<0) {
            String[] elapdays = sortdate.split("-");

           int  year =Integer.parseInt(elapdays[2]);
            // Only the year moves forward by one; for example, 12-03-2023 becomes 12-03-2024.
            String tempelapse= elapdays[0] + "-" +elapdays[1] +"-" + (year+1);

            int elapsed_day= Integer.parseInt(elapseday);

            // elapseday is parsed from text and written back unchanged; only the next date is
            // updated.
            myDb.updateData(id,image,name, birthdate, reminderday, tempelapse,elapsed_day);
        }
        else {

            // Days left, e.g. today 05-03-2024 and next date 12-03-2024 give 7. Rounded, as a
            // summer-time change makes a day 23 or 25 hours long.
            long diff =  birthdaydate.getTime() - currentformatdate.getTime();

            tempelapse_day= (int) Math.round(diff/(1000*60*60*24.0));
            myDb.updateData(id,image,name, birthdate, reminderday, sortdate,tempelapse_day);
        }
    }

    /**
     * Returns null when the text does not parse, because the exception is printed rather than
     * thrown.
     */
    private Date stringtodate(String dateInString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
       Date date=null;

        try {

            date= sdf.parse(dateInString);
            System.out.println(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("ServiceCast")
    private void processStartNotification(String name, String bodytext,String image) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = null;
        // matches("") is true only for an empty string, so every non-empty path is tried as a
        // file.
        if (!image.matches("")) {
            bitmap = BitmapFactory.decodeFile(image);
        }
        // An empty path, or a photo file that is gone or unreadable, falls back to the app icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.icon);
        }
        Random generator = new Random();

        // A value from 1 to 1000 that serves as the notification id and as the request code of its
        // PendingIntents, so notifications posted with different values keep separate Send Card
        // and content intents.
        int random_value = generator.nextInt(1000) + 1;
        Intent serviceIntent = new Intent(mcontext, NotificationIntentService.class);
        serviceIntent.putExtra("notiid", random_value);
        serviceIntent.setAction("ACTION_DELETE");
        PendingIntent pendingIntent = PendingIntent.getService(mcontext, random_value, serviceIntent, 0);

        final NotificationManager notificationManager = (NotificationManager) mcontext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later; creating the "default" channel again on each
        // call only refreshes its name and description.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }


        // Send Card opens Card_Activity with the person's name and a "service" marker in its
        // extras.
        Intent intent = new Intent(mcontext, Card_Activity.class);
        intent.putExtra("_name", name);
        intent.putExtra("_from", "service");


        PendingIntent cardPendingIntent = PendingIntent.getActivity(mcontext,random_value, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setPriority applies on versions before API 26; on later versions the channel's
        // importance takes its place.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mcontext, "default")
                .setContentTitle(name + bodytext)
                .setAutoCancel(true)
                .setColor(mcontext.getResources().getColor(R.color.colorAccent))
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.notification_icon)
                .addAction(0, "Send Card", cardPendingIntent)
                .setLargeIcon(getCircleBitmap(bitmap));

        Intent resultIntent = new Intent(mcontext, Birthday_list_Activity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mcontext,
                        random_value,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
        // When the user dismisses the notification, this intent brings the delete action back to
        // this receiver.
        PendingIntent deleteIntent = getDeleteIntent(mcontext);
        mBuilder.setDeleteIntent(deleteIntent);
        notificationManager.notify(random_value, mBuilder.build());

    }

    /**
     * Draws an oval that fills the bitmap's bounds, then draws the source with SRC_IN so that only
     * pixels inside the oval keep the image; a square input gives a circle. The red fill is
     * replaced by the image and never shows. The input bitmap is recycled, so callers must not use
     * it afterwards.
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


        bitmap.recycle();

        return output;
    }



}
