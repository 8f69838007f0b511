/*
 * Robolectric tests drive the add form, photo crop, birthday list and reminder dialog as a user
 * would. Small helpers click views, pick dates in the real dialog and follow started intents.
 * Results are checked both on screen and directly in birthday_table. Static screen state and the
 * image loader are reset before each test, and the default zone is UTC during it. Native graphics
 * give real bitmaps, so JPEG encoding, EXIF rotation and pixel colours can be checked.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.*;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirthdayReminderTest {
    /**
     * JUnit creates a new instance for each test, so this holds the zone in force before each one.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void reset() {
        // the days left are counted in milliseconds: a zone with no summer time keeps the host's out
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Static flags and bitmaps live as long as the JVM, so one test's leftovers would reach
        // the next. The image loader singleton is destroyed so each list screen initialises it
        // anew.
        Birthday_list_Activity.isedit = false;
        Birthday_list_Activity.isaddnew = false;
        Circle_CropActivity.c_bit = null;
        AddBirthDetailActivity.user_bitmap = null;
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void addingTwoBirthdaysStoresThemAndListsNearestFirst() {
        // Each add goes through the form and a save; birthday_table rows come back in ID order, so
        // Ben's row is first.
        Calendar today = Calendar.getInstance(), tomorrow = plusDays(1);
        // Ben first: the list's order must come from the elapse days
        Intent next = add("Ben", birth(tomorrow, 1990));
        assertEquals(Birthday_list_Activity.class.getName(), next.getComponent().getClassName());
        add("Anna", birth(today, 1988));

        List<String[]> rows = table();
        assertEquals(2, rows.size());
        // Column 0, the id, is skipped. Expected: no image, name, birth date, reminder 1, next
        // birthday, and days left, 1 for tomorrow and 0 for today.
        assertEquals(List.of("", "Ben", dmy(birth(tomorrow, 1990)), "1", dmy(tomorrow), "1"), List.of(rows.get(0)).subList(1, 7));
        assertEquals(List.of("", "Anna", dmy(birth(today, 1988)), "1", dmy(today), "0"), List.of(rows.get(1)).subList(1, 7));

        Birthday_list_Activity list = start(Birthday_list_Activity.class, next);
        List<View> shown = rows(list);
        assertEquals(2, shown.size());
        assertEquals("Anna|" + dmy(birth(today, 1988)) + "|Today", row(shown.get(0)));
        // the list counts in months of 31 days: from the last day of a shorter month, tomorrow shows further
        int daysLeft = tomorrow.get(Calendar.DATE) == 1 ? 32 - today.getActualMaximum(Calendar.DATE) : 1;
        assertEquals("Ben|" + dmy(birth(tomorrow, 1990)) + "|0 month " + daysLeft + " day left", row(shown.get(1)));
        assertEquals(View.GONE, list.findViewById(R.id.emptytext).getVisibility());
    }

    @Test
    public void saveWithAMissingFieldSaysWhatToFillAndStoresNothing() {
        AddBirthDetailActivity a = start(AddBirthDetailActivity.class, null);
        EditText name = a.findViewById(R.id.b_name);
        // Each save attempt shows the toast for what is still missing, checked in order: both
        // fields empty, date missing, name missing.
        click(a, R.id.add_data);
        assertEquals("Fill date/name", ShadowToast.getTextOfLatestToast());
        name.setText("Anna");
        click(a, R.id.add_data);
        assertEquals("Fill date", ShadowToast.getTextOfLatestToast());
        pickDate(a, birth(plusDays(3), 1990));
        name.setText("");
        click(a, R.id.add_data);
        assertEquals("Fill name", ShadowToast.getTextOfLatestToast());
        // A refused save writes nothing, stays open and starts no screen.
        assertEquals(0, table().size());
        assertFalse(a.isFinishing());
        assertNull(started(a));
    }

    @Test
    public void pickedPhotoIsCroppedSavedAsJpegAndShownInTheList() throws Exception {
        // A 60 by 40 JPEG tagged as turned 90 degrees, served by the test gallery under the
        // authority test.photos.
        PhotoProvider.file = jpeg("pick.jpg", 60, 40, ExifInterface.ORIENTATION_ROTATE_90);
        Robolectric.setupContentProvider(PhotoProvider.class, "test.photos");
        AddBirthDetailActivity a = start(AddBirthDetailActivity.class, null);
        click(a, R.id.circle_img);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        // Hands the form the picker's result, as the gallery would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.photos/images/1")));
        idle();
        // the photo goes upright (EXIF: turned 90 degrees) to the crop screen
        Bitmap upright = AddBirthDetailActivity.user_bitmap;
        assertEquals("40x60", upright.getWidth() + "x" + upright.getHeight());
        Intent cropIntent = started(a);
        assertEquals(Circle_CropActivity.class.getName(), cropIntent.getComponent().getClassName());

        Circle_CropActivity crop = start(Circle_CropActivity.class, cropIntent);
        // Done ends the crop screen with RESULT_OK and a square bitmap; here its side is the
        // photo's width of 40.
        click(crop, R.id.crop_done);
        assertTrue(crop.isFinishing() && shadowOf(crop).getResultCode() == Activity.RESULT_OK);
        Bitmap cropped = Circle_CropActivity.c_bit;
        assertEquals("40x40", cropped.getWidth() + "x" + cropped.getHeight());
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The form shows the very bitmap the crop screen produced, not a copy.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.circle_img)).getDrawable()).getBitmap());

        ((EditText) a.findViewById(R.id.b_name)).setText("Anna");
        pickDate(a, birth(plusDays(5), 1990));
        click(a, R.id.add_data);
        // Saving clears the shared crop bitmap.
        assertNull(Circle_CropActivity.c_bit);
        // Column 1 holds the saved image's path, which must lie in the app's files directory.
        File saved = new File(table().get(0)[1]);
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getCanonicalFile(), saved.getParentFile().getCanonicalFile());
        try (InputStream in = new FileInputStream(saved)) { // JPEG's start-of-image marker
            assertEquals(0xFFD8FF, in.read() << 16 | in.read() << 8 | in.read());
        }

        ImageView shown = rows(start(Birthday_list_Activity.class, started(a))).get(0).findViewById(R.id.c_imageview);
        // Polls for up to 10 s, idling the main looper every 20 ms, until the loader has set a
        // bitmap.
        Drawable d = null; // the image loader decodes on its threads
        for (long end = System.currentTimeMillis() + 10000; !(d instanceof BitmapDrawable) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            d = shown.getDrawable();
        }
        assertTrue("no photo: " + d, d instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // A red range rather than exact red allows for JPEG compression loss.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60);
    }

    @Test
    public void editingRenamesTheSameRowAndDeletingBothEmptiesTheList() {
        Calendar benBirth = birth(plusDays(1), 1990);
        add("Ben", benBirth);
        Birthday_list_Activity list = start(Birthday_list_Activity.class, add("Anna", birth(Calendar.getInstance(), 1988)));
        // Ben's id is kept to prove that the edit updates his row instead of adding a new one.
        String benId = table().get(0)[0];
        // Row 1 is Ben, since Anna's birthday today sorts first. Editing finishes the list.
        rows(list).get(1).findViewById(R.id.edit_record).performClick();
        assertTrue(list.isFinishing());
        AddBirthDetailActivity a = start(AddBirthDetailActivity.class, started(list));
        EditText name = a.findViewById(R.id.b_name);
        assertEquals("Ben " + dmy(benBirth), name.getText() + " " + ((TextView) a.findViewById(R.id.b_date)).getText());
        click(a, R.id.b_date); // the picker opens on the stored date
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker dp = picker.getDatePicker();
        // DatePicker months are zero-based, hence the + 1.
        assertEquals(dmy(benBirth), String.format("%02d-%02d-%d", dp.getDayOfMonth(), dp.getMonth() + 1, dp.getYear()));
        picker.dismiss();
        name.setText("Benjamin");
        click(a, R.id.add_data);
        assertFalse(Birthday_list_Activity.isedit);
        assertEquals(2, table().size());
        // Only the name changes; the id, reminder, next date and days left stay as before.
        assertArrayEquals(new String[]{benId, "", "Benjamin", dmy(benBirth), "1", dmy(plusDays(1)), "1"}, table().get(0));

        list = start(Birthday_list_Activity.class, started(a));
        assertEquals("Benjamin", text(rows(list).get(1), R.id.txtuser_name));
        for (int left = 1; left >= 0; left--) {
            // Always deletes the first row and confirms; after each deletion, both the table and
            // the shown rows shrink by one.
            rows(list).get(0).findViewById(R.id.btn_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
            assertEquals(left, table().size());
            assertEquals(left, rows(list).size());
        }
        // Once the last row is gone, the empty message appears without reopening the screen.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptytext).getVisibility());
    }

    @Test
    public void reminderDialogStoresTheChosenLeadAndChecksIt() {
        Birthday_list_Activity list = start(Birthday_list_Activity.class, add("Anna", birth(plusDays(4), 1990)));
        // A new birthday starts with the one-day reminder.
        assertReminderChecked(list, R.id.iv_one);
        // Choosing two days stores 2 and choosing a week stores 7. The dialog closes, and
        // reopening it marks the new choice.
        for (int[] c : new int[][]{{R.id.daytwo, R.id.iv_two, 2}, {R.id.weekone, R.id.iv_week, 7}}) {
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(c[0]).performClick();
            idle();
            assertFalse(d.isShowing());
            // Columns 2 and 4 are the name and the reminder lead.
            assertEquals("Anna " + c[2], table().get(0)[2] + " " + table().get(0)[4]);
            assertReminderChecked(list, c[1]);
        }
    }

    @Test
    public void shareSendsTheClickedRowsNameAndDate() {
        add("Ben", birth(plusDays(1), 1990));
        Birthday_list_Activity list = start(Birthday_list_Activity.class, add("Anna", birth(Calendar.getInstance(), 1988)));
        rows(list).get(0).findViewById(R.id.share_detail).performClick(); // the first row; Ben's was bound last
        Intent chooser = started(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Anna") && text.contains(dmy(birth(Calendar.getInstance(), 1988))));
        assertFalse(text, text.contains("Ben"));
    }

    /** A birthday passed this year falls due next year. */
    @Test
    public void passedBirthdayFallsDueNextYear() {
        LocalDate today = LocalDate.now(), passed = today.minusDays(7);
        if (passed.getMonthValue() == 2 && passed.getDayOfMonth() == 29) passed = passed.minusDays(1); // no 29-02 next year
        add("Cara", birth(cal(passed), 1990));
        LocalDate caraNext = passed.plusYears(1);
        // For example, on 17 May 2026 a birthday on 10 May is due on 10 May 2027, 358 days on.
        assertEquals(dmy(cal(caraNext)) + " " + ChronoUnit.DAYS.between(today, caraNext), table().get(0)[5] + " " + table().get(0)[6]);
    }

    /** Tomorrow is a day of 23 hours: the days left stay whole. */
    @Test
    public void daysLeftStayWholeAcrossASummerTimeChange() {
        // The birth date is built under UTC before the zone changes; only its day, month and year
        // fields are used later.
        Calendar birth = birth(plusDays(3), 1990);
        TimeZone.setDefault(summerTimeFrom(LocalDate.now().plusDays(1)));
        add("Dan", birth);
        // Summer time starts tomorrow at 02:00, so the three days ahead hold one 23-hour day, and
        // the count must still be 3.
        assertEquals("3", table().get(0)[6]);
    }

    /** A zone on UTC whose summer time starts on {@code day} at 02:00 and ends 30 days later. */
    static TimeZone summerTimeFrom(LocalDate day) {
        LocalDate end = day.plusDays(30);
        // Month arguments are zero-based; a day-of-week of 0 means the exact day of the month;
        // 7200000 ms is 02:00. From 18 May 2026, summer time runs until 17 June 2026 and adds the
        // default one hour.
        return new SimpleTimeZone(0, "Summer", day.getMonthValue() - 1, day.getDayOfMonth(), 0, 7200000,
                end.getMonthValue() - 1, end.getDayOfMonth(), 0, 7200000);
    }

    @Test
    public void checkOrientationMapsExifOrientations() throws Exception {
        // EXIF: 2/4 flip horizontal/vertical, 6/3/8 rotate 90/180/270, 1 normal, 5/7 transpose/verse
        for (int[] c : new int[][]{{2, 1}, {4, 2}, {6, 90}, {3, 180}, {8, 270}, {1, -1}, {5, -1}, {7, -1}, {0, -1}}) {
            assertEquals("orientation " + c[0], c[1], MyStarView.CheckOrientation(jpeg("o" + c[0] + ".jpg", 8, 8, c[0]).getPath()));
        }
    }

    @Test
    public void backAsksFirstAndYesReturnsWhereTheFormCameFrom() {
        // One edit intent serves all three cases; only the flags decide where back leads.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddBirthDetailActivity.class)
                .putExtra("ID", "1").putExtra("IMG", "").putExtra("NAME", "Ben").putExtra("BDATE", "01-01-1990")
                .putExtra("REMD", "1").putExtra("SDATE", "01-01-2030").putExtra("SELAPSE", "9");
        Class<?>[] back = {Birthday_list_Activity.class, Birthday_list_Activity.class, StartingActivity.class};
        for (int i = 0; i < 3; i++) { // came to add, came to edit, neither
            Birthday_list_Activity.isaddnew = i == 0;
            Birthday_list_Activity.isedit = i == 1;
            AddBirthDetailActivity a = start(AddBirthDetailActivity.class, edit);
            // The first answer, No, must leave the form open and start nothing; the second, Yes,
            // must finish it and open the screen it came from.
            for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                assertFalse(a.isFinishing());
                assertNull(started(a));
                click(a, R.id.btn_back);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
                idle();
            }
            assertTrue(a.isFinishing());
            assertEquals(back[i].getName(), started(a).getComponent().getClassName());
            // Leaving the form clears both flags, whichever one was set.
            assertFalse(Birthday_list_Activity.isaddnew || Birthday_list_Activity.isedit);
        }
    }

    /** Fills the form and saves as a user does; returns the screen started next. */
    private static Intent add(String name, Calendar birth) {
        AddBirthDetailActivity a = start(AddBirthDetailActivity.class, null);
        ((EditText) a.findViewById(R.id.b_name)).setText(name);
        pickDate(a, birth);
        click(a, R.id.add_data);
        assertTrue(a.isFinishing());
        return started(a);
    }

    private static void pickDate(AddBirthDetailActivity a, Calendar c) {
        click(a, R.id.b_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The date field shows the picked day as dd-MM-yyyy.
        assertEquals(dmy(c), ((TextView) a.findViewById(R.id.b_date)).getText().toString());
    }

    /**
     * Opens the reminder dialog from the first row and checks that only the given mark is visible.
     * The dialog is left open for the caller to use.
     */
    private static void assertReminderChecked(Birthday_list_Activity list, int checked) {
        rows(list).get(0).findViewById(R.id.notifi).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        for (int id : new int[]{R.id.iv_one, R.id.iv_two, R.id.iv_week}) {
            assertEquals(id == checked ? View.VISIBLE : View.INVISIBLE, d.findViewById(id).getVisibility());
        }
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // A null intent starts the screen the way a launch with no extras would.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent started(Activity a) {
        // Each call takes the next started intent off the queue and returns null once the queue is
        // empty.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(Birthday_list_Activity list) {
        ListView lv = list.findViewById(R.id.birthday_list);
        // Makes the ListView create its row views without a real layout pass.
        shadowOf(lv).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
        return rows;
    }

    private static String row(View row) {
        return text(row, R.id.txtuser_name) + "|" + text(row, R.id.txtuser_bdate) + "|" + text(row, R.id.txtremains);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** By id: id, image, name, birth date, reminder, sort date, elapse. */
    private static List<String[]> table() {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from birthday_table order by ID", null)) {
            while (c.moveToNext()) {
                String[] r = new String[7];
                for (int i = 0; i < 7; i++) r[i] = c.getString(i);
                rows.add(r);
            }
        }
        return rows;
    }

    private static Calendar plusDays(int n) {
        return cal(LocalDate.now().plusDays(n));
    }

    /** day's day and month in year (in 1992 for 29-02). */
    private static Calendar birth(Calendar day, int year) {
        // Cloning keeps the day and month. 29 February goes to 1992, a leap year, since the year
        // asked for might have no such day.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.YEAR, c.get(Calendar.MONTH) == Calendar.FEBRUARY && c.get(Calendar.DATE) == 29 ? 1992 : year);
        return c;
    }

    private static Calendar cal(LocalDate d) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight in the default zone.
        c.clear();
        c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        return c;
    }

    private static String dmy(Calendar c) {
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /** A red JPEG with the given EXIF orientation (0: none). */
    private static File jpeg(String name, int w, int h, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation is written into the saved file afterwards with ExifInterface, which
        // rewrites the JPEG in place.
        if (orientation != 0) {
            ExifInterface e = new ExifInterface(f.getPath());
            e.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            e.saveAttributes();
        }
        return f;
    }

    /** A gallery: one photo, and its path as MediaStore's DATA. */
    public static class PhotoProvider extends ContentProvider {
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file.getAbsolutePath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
