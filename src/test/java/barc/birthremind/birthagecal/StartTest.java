/*
 * Drives the launch flow and the start screen's navigation under Robolectric. The splash must
 * schedule one daily alarm at 9:00 aimed at NotifyReceiver, store the "noti" preference and open
 * the start screen after exactly 3 s, unless SplashScreenLock is already set, in which case it
 * forwards at once. Each start-screen entry must open its own screen, and the contacts entry must
 * ask for READ_CONTACTS before opening. SplashScreenLock, isedit and isaddnew are static and
 * shared by activities and tests, so setUp resets them before every test.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartingActivity.SplashScreenLock = false;
        Birthday_list_Activity.isedit = false;
        Birthday_list_Activity.isaddnew = false;
    }

    @Test
    public void launcherStartsSplashWhichSchedulesReminderAndOpensStartScreenAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry resolves to the splash, so the test starts where
        // a real launch does.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm is allowed, so scheduling it twice in one launch fails here.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        // The trigger is read in the default time zone and must fall at 9:00 local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The shadow of the PendingIntent returns the intent it wraps, which shows the alarm
        // targets the receiver.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(NotifyReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("noticheck", Context.MODE_PRIVATE).contains("noti"));

        // 2900 ms followed by 100 ms brackets the delay: nothing is started at 2.9 s, and the
        // start screen is started at 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(StartingActivity.class, next).setup();
        // Creating the start screen sets the lock, which is what lets a later splash skip its
        // delay.
        assertTrue(StartingActivity.SplashScreenLock);
    }

    @Test
    public void splashGoesStraightThroughOnceTheStartScreenHasOpened() {
        // Setting the lock simulates a start screen that has already opened, so the splash must
        // forward without any looper idling.
        StartingActivity.SplashScreenLock = true;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachStartScreenEntryOpensItsScreen() {
        // With the permission already granted, the contacts entry opens its screen directly
        // instead of requesting it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // Both flags are set true so the test can see that the add-birthday entry clears them.
        Birthday_list_Activity.isedit = true;
        Birthday_list_Activity.isaddnew = true;
        // entries and screens are paired by index, so their orders must match.
        int[] entries = {R.id.start_addbirthday, R.id.start_birthdaylist, R.id.start_contactbirthday,
                R.id.start_agecalculator, R.id.start_privacy};
        Class<?>[] screens = {AddBirthDetailActivity.class, Birthday_list_Activity.class,
                ContactBirthday_Activity.class, Age_Calculator_Activity.class, LoadPrivacy_Activity.class};
        for (int i = 0; i < entries.length; i++) {
            start.findViewById(entries[i]).performClick();
            Intent started = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the first entry is checked for the flag reset, because nothing sets the flags
            // true again afterwards.
            if (i == 0) {
                assertFalse(Birthday_list_Activity.isedit);
                assertFalse(Birthday_list_Activity.isaddnew);
            }
        }
    }

    @Test
    public void contactBirthdaysAskForTheContactsFirstAndOpenOnGrant() {
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        start.findViewById(R.id.start_contactbirthday).performClick();
        // Without the grant, Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(start).getLastRequestedPermission().requestedPermissions);

        // Reuses the request code the activity sent so its handler treats this as its own result;
        // a denial must open nothing, and a later grant opens the contacts screen.
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(start).getNextStartedActivity());
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ContactBirthday_Activity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
