/*
 * Tests the daily birthday checks from the alarm to the notification that is posted. Activities or
 * the boot broadcast schedule repeating alarms for NotificationEventReceiver,
 * C_BirthdayNotificationEventReceiver and NotifyReceiver. Firing an alarm or broadcasting START
 * runs a check whose AsyncTask work goes to a single-thread executor, and settle waits for that
 * work and delivers its results. setUp clears the receivers' static alarm fields and sets UTC as
 * the default zone, and tearDown restores the host zone. The helpers read back posted titles,
 * notification ids, stored sort dates and scheduled alarms.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import barc.birthremind.birthagecal.ContactDataBase.C_BirthList_DatabaseHelper;
import barc.birthremind.birthagecal.ContactDataBase.C_BirthdayNotificationEventReceiver;
import barc.birthremind.birthagecal.notification.NotificationEventReceiver;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Daily birthday notifications: the alarms, the receivers they start and what those post. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The action each daily alarm carries; tests also broadcast it by hand to start a check
     * without an alarm.
     */
    private static final String START = "ACTION_START_NOTIFICATION_SERVICE";
    /**
     * Stored dates are text in this form, e.g. 5 March 2024 is "05-03-2024".
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private Application app;
    private NotificationManager notifications;
    private AlarmManager alarms;
    private ExecutorService background;
    private LocalDate today;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // AsyncTasks run their background part here, so a test can wait for it.
        background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The receivers keep their alarm manager and intent in static fields; clearing them stops
        // alarm state from an earlier test carrying over.
        NotificationEventReceiver.alarmManager = null;
        NotificationEventReceiver.alarmIntent = null;
        C_BirthdayNotificationEventReceiver.alarmManager = null;
        C_BirthdayNotificationEventReceiver.alarmIntent = null;
        StartingActivity.SplashScreenLock = false;
        // The app counts days by dividing milliseconds: a zone without summer time keeps the
        // host's zone out of the results; one test sets a zone with it.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Taken after the zone is set, so it is the UTC date the app also sees.
        today = LocalDate.now();
    }

    @After
    public void tearDown() {
        background.shutdownNow();
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyCheckPostsTodaysAndLeadRemindersOnceADay() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        addBirthday(db, "Ann", today, "1");
        addBirthday(db, "Ben", today.plusDays(2), "2");
        addBirthday(db, "Cy", today.plusDays(7), "7");
        LocalDate past = today.minusDays(10);
        // Dee's sort date lies ten days in the past; the check must move it a year on instead of
        // counting days left.
        db.insertData("", "Dee", DMY.format(past.minusYears(28)), "1", DMY.format(past), 0);

        // Setting up the list activity schedules the 8:00 daily alarm; sending its PendingIntent
        // runs the check as the system would.
        Robolectric.buildActivity(Birthday_list_Activity.class).setup();
        ScheduledAlarm alarm = dailyAlarmFor(NotificationEventReceiver.class, 8);
        assertEquals(START, shadowOf(alarm.operation).getSavedIntent().getAction());
        alarm.operation.send();
        settle();

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Ann has a birthday today!", true);
        expected.put("Ben has a birthday after 2 days !", leadCountable(2));
        expected.put("Cy has a birthday after 7 days !", leadCountable(7));
        assertPosted(expected);

        Notification ann = posted("Ann has a birthday today!");
        assertEquals("Send Card", ann.actions[0].title.toString());
        // Firing the card action and idling the main looper lets the started activity be read
        // back, with the person's name in "_name".
        ann.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(Card_Activity.class.getName(), card.getComponent().getClassName());
        assertEquals("Ann", card.getStringExtra("_name"));

        // The passed sort date moves a year on; the others get their days left.
        Map<String, String> rows = sortDates(db);
        // E.g. a past date of 01-03-2024 becomes "01-03-2025".
        assertEquals(past.format(DateTimeFormatter.ofPattern("dd-MM-")) + (past.getYear() + 1), rows.get("Dee"));
        assertEquals(DMY.format(today) + " 0", rows.get("Ann"));
        assertEquals(DMY.format(today.plusDays(2)) + " 2", rows.get("Ben"));
        assertEquals(DMY.format(today.plusDays(7)) + " 7", rows.get("Cy"));

        // Counts what the first run posted; a second run on the same day must leave that count
        // unchanged.
        int shown = shadowOf(notifications).size();
        alarm.operation.send();
        settle();
        assertEquals("a second run the same day posts nothing", shown, shadowOf(notifications).size());

        // The delete action carries the notification id under "notiid", looked up among the active
        // notifications, so only Ann's is cancelled.
        app.sendBroadcast(new Intent("ACTION_DELETE_NOTIFICATION")
                .setClass(app, NotificationEventReceiver.class).putExtra("notiid", idOf("Ann has a birthday today!")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find("Ann has a birthday today!"));
        assertEquals(shown - 1, shadowOf(notifications).size());
    }

    @Test
    public void leadReminderOnlyWhenDaysLeftEqualTheLead() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        addBirthday(db, "Tom", today.plusDays(1), "1");
        addBirthday(db, "Uma", today.plusDays(2), "7");
        // Only Tom's days left (1) equal his lead (1), and his title says "tomorrow". Uma has 2
        // days left against a lead of 7, and Vic 7 against 2, so neither gets a reminder.
        addBirthday(db, "Vic", today.plusDays(7), "2");

        app.sendBroadcast(new Intent(START).setClass(app, NotificationEventReceiver.class));
        settle();

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Tom has a birthday tomorrow !", leadCountable(1));
        assertPosted(expected);
    }

    /** Tomorrow is a day of 23 hours: the days left and the lead stay whole. */
    @Test
    public void daysLeftAndLeadStayWholeAcrossASummerTimeChange() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        addBirthday(db, "Ben", today.plusDays(2), "2");
        // Set after the rows are stored, so they match the UTC case. Two days across a 23-hour day
        // last 47 hours, and dividing that by 24 would give 1, so the expected 2 shows the count
        // stays whole.
        TimeZone.setDefault(BirthdayReminderTest.summerTimeFrom(today.plusDays(1)));

        app.sendBroadcast(new Intent(START).setClass(app, NotificationEventReceiver.class));
        settle();

        assertEquals(DMY.format(today.plusDays(2)) + " 2", sortDates(db).get("Ben"));
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Ben has a birthday after 2 days !", leadCountable(2));
        assertPosted(expected);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missingPhotoFileShowsTheAppIconInstead() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // A path in the files directory to which no file is ever written.
        String gone = new File(app.getFilesDir(), "gone.jpg").getPath();
        assertTrue(db.insertData(gone, "Ann", DMY.format(today.minusYears(28)), "1", DMY.format(today), 0));

        app.sendBroadcast(new Intent(START).setClass(app, NotificationEventReceiver.class));
        settle();

        // A large icon must still be set although the photo file does not exist.
        assertNotNull(posted("Ann has a birthday today!").getLargeIcon());
    }

    @Test
    public void contactCheckPostsTodaysContactBirthdays() throws Exception {
        C_BirthList_DatabaseHelper db = new C_BirthList_DatabaseHelper(app);
        db.insertData("Eve", DMY.format(today.minusYears(28)), "1");
        db.insertData("Finn", DateTimeFormatter.ofPattern("dd-MM").format(today), "2");
        // Eve's date has a year and Finn's has only day and month, yet both match today. Gus is
        // due tomorrow, and the contact check posts only today's birthdays.
        db.insertData("Gus", DMY.format(today.plusDays(1).minusYears(28)), "3");
        Intent start = new Intent(START).setClass(app, C_BirthdayNotificationEventReceiver.class);

        app.sendBroadcast(start);
        settle();

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Eve has a birthday today!", true);
        expected.put("Finn has a birthday today!", true);
        assertPosted(expected);
        Intent open = shadowOf(posted("Eve has a birthday today!").contentIntent).getSavedIntent();
        assertEquals(ContactBirthday_Activity.class.getName(), open.getComponent().getClassName());

        app.sendBroadcast(start);
        settle();
        // 2 is Eve and Finn from the first run.
        assertEquals("a second run the same day posts nothing", 2, shadowOf(notifications).size());
    }

    @Test
    public void openAppReminderOnlyAfterARunWithoutLaunch() throws Exception {
        // Setting up the splash screen schedules NotifyReceiver at 9:00 and writes the "noti"
        // mark, recording a launch.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ScheduledAlarm alarm = dailyAlarmFor(NotifyReceiver.class, 9);
        SharedPreferences mark = app.getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        assertTrue(mark.contains("noti"));

        // The first run finds the mark, posts nothing and removes it. The next run finds no launch
        // since then and posts the reminder, and the mark stays absent.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the app was opened: no reminder", 0, shadowOf(notifications).size());
        assertFalse(mark.contains("noti"));

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        Notification reminder = all.get(0);
        assertEquals(app.getString(R.string.app_name), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("set your close person birthday reminder using this app, Tap to start",
                reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(StartingActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(mark.contains("noti"));
    }

    @Test
    public void bootReArmsBothDailyChecks() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Boot must schedule exactly two alarms, one for each checking receiver, both at 8:00
        // carrying START.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (Class<?> receiver : List.of(NotificationEventReceiver.class, C_BirthdayNotificationEventReceiver.class)) {
            ScheduledAlarm alarm = dailyAlarmFor(receiver, 8);
            assertEquals(START, shadowOf(alarm.operation).getSavedIntent().getAction());
        }
    }

    /** A birthday 28 years before {@code next} (28 keeps 29 February), its sort date {@code next}. */
    private static void addBirthday(DatabaseHelper db, String name, LocalDate next, String lead) {
        // The last argument, which sortDates reads back as days left, starts at 99, so a stored 2
        // or 7 shows that the check rewrote it.
        assertTrue(db.insertData("", name, DMY.format(next.minusYears(28)), lead, DMY.format(next), 99));
    }

    /**
     * The app counts the days left on day-month dates of a year without 29 February, so a lead
     * across that day is not counted as such: there the reminder is allowed, not required.
     */
    private boolean leadCountable(int days) {
        LocalDate target = today.plusDays(days);
        // E.g. today 27-02-2024 and 7 days gives 05-03-2024. Today is not after 29 February but
        // the target is, so the lead is not countable. In a year without 29 February every lead is
        // countable.
        boolean overLeapDay = today.isLeapYear()
                && !today.isAfter(LocalDate.of(today.getYear(), 2, 29))
                && target.isAfter(LocalDate.of(today.getYear(), 2, 29));
        return !overLeapDay;
    }

    /** Exactly the titles mapped to true are showing, plus any of those mapped to false. */
    private void assertPosted(Map<String, Boolean> expected) {
        // Shown titles, sorted so the comparison ignores posting order.
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(title(n));
        }
        Collections.sort(titles);
        List<String> required = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : expected.entrySet()) {
            if (e.getValue()) {
                required.add(e.getKey());
            } else {
                // A title mapped to false is dropped once if present, so it neither fails the
                // check nor is needed. A duplicate of it would still be left and fail.
                titles.remove(e.getKey());
            }
        }
        Collections.sort(required);
        // E.g. shown [Ann, Ben] with Ann true and Ben false leaves [Ann] against required [Ann],
        // and the check passes.
        assertEquals(required, titles);
    }

    private Notification posted(String title) {
        Notification n = find(title);
        assertNotNull(title, n);
        return n;
    }

    /**
     * Returns the first match or null; null is also used to assert that a notification is gone
     * after a delete.
     */
    private Notification find(String title) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(title(n))) {
                return n;
            }
        }
        return null;
    }

    private int idOf(String title) {
        // Reads active notifications because the delete intent needs the posted id; throws if the
        // title is not showing.
        for (StatusBarNotification n : notifications.getActiveNotifications()) {
            if (title.equals(title(n.getNotification()))) {
                return n.getId();
            }
        }
        throw new AssertionError("not showing: " + title);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than throwing, so such
        // notifications just never match.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** name -> "sort date" for a passed date, "sort date days-left" otherwise. */
    private static Map<String, String> sortDates(DatabaseHelper db) {
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = db.getAllData()) {
            while (c.moveToNext()) {
                String name = c.getString(2);
                // Column 2 is the name, 5 the sort date and 6 the days left. Dee's row omits days
                // left because only her moved date is checked.
                rows.put(name, name.equals("Dee") ? c.getString(5) : c.getString(5) + " " + c.getInt(6));
            }
        }
        return rows;
    }

    /** The one alarm that starts {@code receiver}: a daily broadcast from today at hour:00. */
    private ScheduledAlarm dailyAlarmFor(Class<?> receiver, int hour) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // Intents without a component are skipped. A second match fails the assertNull, so
            // each receiver must have exactly one alarm.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                assertNull("one alarm for " + receiver.getSimpleName(), found);
                found = a;
            }
        }
        assertNotNull("alarm for " + receiver.getSimpleName(), found);
        assertTrue(shadowOf(found.operation).isBroadcast());
        assertEquals(AlarmManager.RTC_WAKEUP, found.type);
        assertEquals(AlarmManager.INTERVAL_DAY, found.interval);
        // The first trigger must fall within one second after hour:00 today in the default zone,
        // e.g. 08:00 UTC for hour 8.
        long at = today.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue("first at " + hour + ":00 today", found.triggerAtTime >= at && found.triggerAtTime < at + 1000);
        return found;
    }

    /** Delivers pending broadcasts, waits for the AsyncTasks' background part, runs their results. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The executor has one thread and runs tasks in order, so once this empty task finishes,
        // every background part queued before it has finished. The second idle then delivers their
        // results on the main looper.
        background.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
