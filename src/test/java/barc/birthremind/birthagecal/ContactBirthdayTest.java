/*
 * Robolectric tests for the contact-birthday screen, backed by a fake contacts provider that
 * serves rows from the static CONTACTS and EVENTS lists. Each test fills those lists with
 * contact(...), then open() builds the activity. settle() drains the single-thread executor that
 * setUp installs for AsyncTask and idles the main looper. The tests then check the list rows
 * through shown(screen) and the saved rows of CbirthList.db through stored(). setUp clears the
 * lists and the activity's static fields, so each test starts from empty data whatever ran before.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.ContactDataBase.C_BirthList_DatabaseHelper;
import barc.birthremind.birthagecal.ContactDataBase.C_BirthdayNotificationEventReceiver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The contact birthdays screen, reading the phone's contacts from a provider the test holds. */
@RunWith(RobolectricTestRunner.class)
public class ContactBirthdayTest {
    /** The phone's contacts {id, name}, sorted by name, and their events {contact id, type, date}. */
    static final List<String[]> CONTACTS = new ArrayList<>();
    /**
     * The lists are static because Robolectric creates the provider itself, so the provider can
     * reach the test's data only through the class. Each event's type is kept as a string, which
     * is how query compares it.
     */
    static final List<String[]> EVENTS = new ArrayList<>();

    /** The contacts provider: the contact list and, per contact, the data rows a selection asks for. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true tells the framework the provider is ready; there is nothing to open.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers only the two URIs the screen reads; any other URI gets an empty cursor with the
         * requested columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection, so values() must place
            // each value by column name.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                for (String[] contact : CONTACTS) {
                    cursor.addRow(values(projection, ContactsContract.Contacts._ID, contact[0],
                            ContactsContract.Contacts.DISPLAY_NAME, contact[1]));
                }
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                // Takes the contact id from a selection such as "contact_id = 11" or
                // "contact_id='11'"; group 1 is the digits.
                Matcher id = Pattern.compile(Event.CONTACT_ID + "\\s*=\\s*'?(\\d+)").matcher(selection);
                // The test fails here, with the selection as its message, when the screen asks for
                // data rows without naming a contact.
                assertTrue(selection, id.find());
                // The selection must also restrict rows to the event MIME type, given as a quoted
                // literal.
                assertTrue(selection, selection.contains("'" + Event.CONTENT_ITEM_TYPE + "'"));
                // Spaces are removed first, so "type = 3" and "type=3" both count as a
                // birthday-only filter. Without that filter, every event of the contact is
                // returned, anniversaries included.
                boolean birthdaysOnly = selection.replace(" ", "").contains(Event.TYPE + "=" + Event.TYPE_BIRTHDAY);
                for (String[] event : EVENTS) {
                    // An event passes when its contact id matches and, under a birthday-only
                    // filter, its type is the birthday type.
                    if (event[0].equals(id.group(1)) && (!birthdaysOnly || event[1].equals(String.valueOf(Event.TYPE_BIRTHDAY)))) {
                        cursor.addRow(values(projection, Event.START_DATE, event[2], Event.TYPE, event[1],
                                ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE));
                    }
                }
            }
            return cursor;
        }

        /**
         * Builds one cursor row from name/value pairs, with null for any projected column that has
         * no pair. Example: projection {_id, display_name, photo_id} with pairs (_id, "1",
         * display_name, "Alice") gives {"1", "Alice", null}.
         */
        private static Object[] values(String[] projection, String... pairs) {
            List<String> keys = Arrays.asList(pairs);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int at = keys.indexOf(projection[i]);
                // Only an even index is a column name; a match at an odd index is a value that
                // happens to equal a column name, so it gives null.
                row[i] = at >= 0 && at % 2 == 0 ? pairs[at + 1] : null;
            }
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes throw, so the test fails if the screen tries to change the phone's contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The date form the screen is expected to show and store, for example 15-08-1990.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * The AsyncTask executor, one thread, so that settle() can wait for everything queued before
     * it.
     */
    private ExecutorService background;
    private Locale locale;
    /**
     * Read once per test, so the expected "Today" and time-left values use the same day throughout
     * the test.
     */
    private LocalDate today;

    @Before
    public void setUp() {
        CONTACTS.clear();
        EVENTS.clear();
        // Registers the fake under the real contacts authority, so the screen's queries on
        // ContactsContract URIs reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // With the permission already granted, the screen can load contacts without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // "15-Aug-1990" is read with the default locale's month names.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        background = Executors.newSingleThreadExecutor();
        // AsyncTask background work goes to this executor instead of the default, so the test
        // decides when it has finished.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // These statics outlive an activity, so values from an earlier test would otherwise leak
        // into this one.
        ContactBirthday_Activity.SelectedContactName = null;
        C_BirthdayNotificationEventReceiver.alarmManager = null;
        C_BirthdayNotificationEventReceiver.alarmIntent = null;
        today = LocalDate.now();
    }

    /**
     * Stops the worker thread and puts back the locale that setUp replaced.
     */
    @After
    public void tearDown() {
        background.shutdownNow();
        Locale.setDefault(locale);
    }

    /**
     * Covers ISO, slash, year-less, compact, and month-name forms; a contact with no birthday; and
     * a birthday on today's month and day.
     */
    @Test
    public void listsBirthdaysOfEveryStoredFormatWithTimeLeft() throws Exception {
        contact("1", "Alice", "1990-08-15");
        contact("2", "Bob", "15/08/1990");
        contact("3", "Carol", "--08-15");
        contact("4", "Dave", "19900815");
        contact("5", "Erin", "15-Aug-1990");
        // Frank is exactly 28 years old today, so his row must read "Today".
        contact("6", "Frank", today.minusYears(28).toString());
        // Gina has no event at all, so she is neither shown nor stored.
        contact("7", "Gina", null);
        contact("8", "Hal", "1990-03-31");
        String frank = DMY.format(today.minusYears(28));

        // The list is sorted by name, and Gina's missing row shifts Hal to index 6.
        ContactBirthday_Activity screen = open().get();

        assertEquals(View.GONE, screen.findViewById(R.id.no_contacttxt).getVisibility());
        // The loading dialog must be gone once loading has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String[]> rows = shown(screen);
        assertEquals(Arrays.asList("Alice 15-08-1990", "Bob 15-08-1990", "Carol 15-08", "Dave 15-08-1990",
                "Erin 15-08-1990", "Frank " + frank, "Hal 31-03-1990"), namesAndDates(rows));
        // The first five rows share 15 August, so they share one expected time left.
        for (int i = 0; i < 5; i++) {
            assertTimeLeft(MonthDay.of(8, 15), rows.get(i)[2]);
        }
        assertEquals("Today", rows.get(5)[2]);
        assertTimeLeft(MonthDay.of(3, 31), rows.get(6)[2]);
        // The third part is the contact id; Hal is stored as 8 because Gina, id 7, was skipped.
        assertEquals(Arrays.asList("Alice 15-08-1990 1", "Bob 15-08-1990 2", "Carol 15-08 3", "Dave 15-08-1990 4",
                "Erin 15-08-1990 5", "Frank " + frank + " 6", "Hal 31-03-1990 8"), stored());
    }

    /**
     * Only forms that parse are shown; the rest are dropped without a row or a stored entry.
     */
    @Test
    public void birthdaysThatDoNotReadAsDatesAreLeftOut() throws Exception {
        // month names in English are read on a phone set to another language
        Locale.setDefault(Locale.FRANCE);
        // Parsed even under France, so month abbreviations are read in English.
        contact("1", "Ann", "15-Aug-1990");
        // A year alone, a US-style "Aug 15, 1990", and space-separated numbers are not accepted.
        contact("2", "Bea", "1990");
        contact("3", "Cal", "Aug 15, 1990");
        contact("4", "Dan", "15 08 1990");
        // A year-less birthday is kept and shown as day and month only.
        contact("5", "Eve", "--08-15");

        ContactBirthday_Activity screen = open().get();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Ann 15-08-1990", "Eve 15-08"), namesAndDates(shown(screen)));
        assertEquals(Arrays.asList("Ann 15-08-1990 1", "Eve 15-08 5"), stored());
    }

    /**
     * With no birthdays, the empty-list text is shown and the table is emptied.
     */
    @Test
    public void noBirthdayShowsNoContactText() throws Exception {
        contact("1", "Hank", null);
        // Hank has an anniversary event but no birthday; a birthday filter in the selection keeps
        // it out.
        EVENTS.add(new String[] {"1", String.valueOf(Event.TYPE_ANNIVERSARY), "2001-06-09"});
        contact("2", "Ivy", null);
        // A leftover row from an earlier load must be gone after this load, so the screen replaces
        // the table rather than adding to it.
        new C_BirthList_DatabaseHelper(RuntimeEnvironment.getApplication()).insertData("Old", "01-01-1990", "9");

        ContactBirthday_Activity screen = open().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_contacttxt).getVisibility());
        assertTrue(shown(screen).isEmpty());
        assertTrue(stored().isEmpty());
    }

    /**
     * Row buttons start the card gallery or the contacts app, and returning to the screen reloads
     * birthdays from the provider.
     */
    @Test
    public void sendCardAndEditContactThenReload() throws Exception {
        contact("11", "Jack", "1990-08-15");
        contact("12", "Kate", "1985-03-02");
        ActivityController<ContactBirthday_Activity> controller = open();
        ContactBirthday_Activity screen = controller.get();

        // Row 1 is Kate, since rows are sorted by name.
        row(screen, 1).findViewById(R.id.sendCardBtn).performClick();
        assertEquals("Kate", ContactBirthday_Activity.SelectedContactName);
        // The chosen name is handed over through the static field, not as an intent extra.
        assertEquals(Card_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The edit button opens the contact itself, by its id, in the contacts app.
        row(screen, 0).findViewById(R.id.editContactBtn).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, edit.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "11"), edit.getData());
        // In the contacts app the user changes Jack's birthday, then comes back.
        EVENTS.get(0)[2] = "1991-01-20";
        // Running the lifecycle from pause back to resume makes the screen reload, which queues a
        // new AsyncTask that settle() then waits for.
        controller.pause().stop().restart().start().resume();
        settle();

        // Jack now shows the edited date, and the stored row follows it.
        assertEquals(Arrays.asList("Jack 20-01-1991", "Kate 02-03-1985"), namesAndDates(shown(screen)));
        assertEquals(Arrays.asList("Jack 20-01-1991 11", "Kate 02-03-1985 12"), stored());
    }

    /**
     * Back shows a wait dialog for 1500 ms, then opens the start screen and finishes.
     */
    @Test
    public void backShowsAdsWaitThenOpensStartScreen() throws Exception {
        contact("1", "Alice", "1990-08-15");
        ContactBirthday_Activity screen = open().get();

        // The delay is timed on the paused main looper, so nothing happens until the test moves
        // the clock forward.
        screen.findViewById(R.id.cblist_back).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Showing ads...", shadowOf((ProgressDialog) wait).getMessage().toString());
        // At 1499 ms nothing has started yet; this pins the delay to exactly 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // The last millisecond fires the delayed action: it closes the dialog, starts the start
        // screen, and finishes this screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(wait.isShowing());
        assertEquals(StartingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * A null birthday adds the contact with no event row at all.
     */
    private static void contact(String id, String name, String birthday) {
        CONTACTS.add(new String[] {id, name});
        // Events are stored with the birthday type, so they pass a birthday-only selection.
        if (birthday != null) {
            EVENTS.add(new String[] {id, String.valueOf(Event.TYPE_BIRTHDAY), birthday});
        }
    }

    private ActivityController<ContactBirthday_Activity> open() throws Exception {
        // setup() runs create, start, and resume; the contact load starts there and is finished by
        // settle().
        ActivityController<ContactBirthday_Activity> controller =
                Robolectric.buildActivity(ContactBirthday_Activity.class).setup();
        settle();
        return controller;
    }

    /** Waits for the AsyncTask's background part, then runs its result on the main thread. */
    private void settle() throws Exception {
        // Submitting an empty task and waiting for it works because the executor has one thread
        // and runs tasks in order. When it completes, every task queued before it has also
        // finished; the call gives up after 10 seconds.
        background.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // The background part posts its result to the main looper; idling runs it, which fills the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The time left to the next {@code birthday}. The screen counts in months of 31 days: on the
     * day of month of the birthday it shows "n month 31 day" for n+1 months, so on that day only
     * the form is checked.
     */
    private void assertTimeLeft(MonthDay birthday, String shown) {
        // The birthday falls this year unless it has already passed, in which case it falls next
        // year; a birthday on today's date stays today.
        LocalDate next = birthday.atYear(today.getYear());
        if (next.isBefore(today)) {
            next = next.plusYears(1);
        }
        // Example: today 10 June and birthday 15 August give a Period of 2 months 5 days, so the
        // row must read "2 month 5 day left".
        if (next.equals(today)) {
            assertEquals("Today", shown);
        } else if (today.getDayOfMonth() != birthday.getDayOfMonth()) {
            Period left = Period.between(today, next);
            assertEquals(left.getMonths() + " month " + left.getDays() + " day left", shown);
        } else {
            // The check is only on form here, for the reason given above the method.
            assertTrue(shown, shown.matches("\\d+ month \\d+ day left"));
        }
    }

    /**
     * The list must be measured and laid out before it creates row views; without that,
     * findViewByPosition returns null.
     */
    private static View row(ContactBirthday_Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.contactRecyclerView);
        // 20000 px of height makes room for every row at once, so each position has a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** {name, date, time left} of each row the list shows. */
    private static List<String[]> shown(ContactBirthday_Activity screen) {
        RecyclerView list = screen.findViewById(R.id.contactRecyclerView);
        List<String[]> rows = new ArrayList<>();
        // Before any load, the list has no adapter, which counts as zero rows.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = row(screen, i);
            rows.add(new String[] {text(row, R.id.c_name_Txt), text(row, R.id.c_birth_Txt), text(row, R.id.c_birth_RemainDays)});
        }
        return rows;
    }

    /**
     * Joins name and date as "Alice 15-08-1990" so that whole lists compare in one assertion.
     */
    private static List<String> namesAndDates(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            out.add(row[0] + " " + row[1]);
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows of CbirthList.db: "name date contactId". */
    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Column 0 is skipped; columns 1 to 3 are name, date, and contact id. The cursor is closed
        // by try-with-resources.
        try (Cursor c = new C_BirthList_DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData()) {
            while (c.moveToNext()) {
                rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            }
        }
        return rows;
    }
}
