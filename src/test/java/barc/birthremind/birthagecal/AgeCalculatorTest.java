/*
 * Robolectric tests drive Age_Calculator_Activity through its views: typing or picking a birth
 * date, pressing calculate, reading the result fields, and clearing them. A final test checks
 * AgeCalculation directly. Expected values come from java.time. The default time zone is UTC for
 * each test and is restored afterwards, because it is global to the JVM.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgeCalculatorTest {

    /**
     * The zone from before the test, so tearDown can put back what setUp changed.
     */
    private TimeZone zone;
    private Age_Calculator_Activity screen;
    private EditText field;

    @Before
    public void setUp() {
        // whole days between two dates, with no summer-time hour in between
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist before any click.
        screen = Robolectric.buildActivity(Age_Calculator_Activity.class).setup().get();
        field = screen.findViewById(R.id.u_date);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Appends one character at a time, as a keyboard would, so the screen's handling of each
     * keystroke runs. Typing "10082001" ends up as "10-08-2001".
     */
    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            field.getText().append(digit);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void calculate() {
        screen.findViewById(R.id.calcage_btn).performClick();
    }

    /**
     * Builds the text expected for an upcoming birthday: the day padded to two digits with /10 and
     * %10 (5 gives "05"), then the short month, the year and the full weekday. In an English
     * locale, 10 August 2027 gives "10 - Aug - 2027 : Tuesday".
     */
    private String upcoming(LocalDate date) {
        return date.getDayOfMonth() / 10 + "" + date.getDayOfMonth() % 10 + " - "
                + date.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + " - " + date.getYear()
                + " : " + date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    @Test
    public void typedBirthDateGivesAgeNextBirthdaysAndTotalsAndClearEmptiesThem() {
        type("10082001");
        assertEquals("10-08-2001", field.getText().toString());
        calculate();

        LocalDate birth = LocalDate.of(2001, 8, 10);
        LocalDate today = LocalDate.now();
        Period age = Period.between(birth, today);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ageCalcBottomView).getVisibility());
        assertEquals(age.getYears() + "", text(R.id.dis_ayear));
        assertEquals(age.getMonths() + "", text(R.id.dis_amonth));
        // The screen borrows 31-day months, while Period uses real month lengths, so the day count
        // is only checked to lie in 0 to 30.
        int days = Integer.parseInt(text(R.id.dis_aday));
        assertTrue(days >= 0 && days <= 30);
        // For an age of 24 years, 9 months and 7 days, the next birthday shows 2 months and 24
        // days.
        assertEquals(11 - age.getMonths() + "", text(R.id.dis_nbmonth));
        assertEquals(31 - days + "", text(R.id.dis_nbday));

        LocalDate next = birth.withYear(today.getYear());
        // A birthday falling today counts as next year's, because the check is "after today", not
        // "on or after".
        if (!next.isAfter(today)) {
            next = next.plusYears(1);
        }
        assertEquals(upcoming(next), text(R.id.upcmg1));
        assertEquals(upcoming(next.plusYears(1)), text(R.id.upcmg2));
        assertEquals(upcoming(next.plusYears(2)), text(R.id.upcmg3));

        long totalDays = ChronoUnit.DAYS.between(birth, today);
        assertEquals(age.getYears() + "", text(R.id.e_year));
        assertEquals(age.getYears() * 12 + age.getMonths() + "", text(R.id.e_month));
        // Integer division drops the part week, e.g. 9000 days give 1285 weeks.
        assertEquals(totalDays / 7 + "", text(R.id.e_week));
        assertEquals(totalDays + "", text(R.id.e_days));
        // The products are long, e.g. 9000 days give 216000 hours and 777600000 seconds.
        assertEquals(totalDays * 24 + "", text(R.id.e_hour));
        assertEquals(totalDays * 24 * 60 + "", text(R.id.e_minutes));
        assertEquals(totalDays * 24 * 60 * 60 + "", text(R.id.e_second));

        // Clearing must hide the result panel and blank the field and all fifteen result texts.
        screen.findViewById(R.id.clearage_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ageCalcBottomView).getVisibility());
        assertEquals("", field.getText().toString());
        for (int id : new int[]{R.id.dis_ayear, R.id.dis_amonth, R.id.dis_aday, R.id.dis_nbmonth, R.id.dis_nbday,
                R.id.upcmg1, R.id.upcmg2, R.id.upcmg3, R.id.e_year, R.id.e_month, R.id.e_week, R.id.e_days,
                R.id.e_hour, R.id.e_minutes, R.id.e_second}) {
            assertEquals("", text(id));
        }
    }

    @Test
    public void pickedDateFillsTheField() {
        screen.findViewById(R.id.u_datepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's latest date is no later than now, so a future birth date cannot be picked.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // Calendar months are zero-based, so AUGUST is 7, while the field shows 08.
        picker.updateDate(2001, Calendar.AUGUST, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10-08-2001", field.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clearage_btn).getVisibility());
    }

    @Test
    public void wrongDatesAreRefusedWithTheirMessage() {
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("ddMMyyyy").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Adding to a Calendar rolls over month and year ends, so on 31 December tomorrow is 01 of
        // January of the next year.
        String tomorrow = new SimpleDateFormat("ddMMyyyy").format(day.getTime());
        // The cases are: too few digits; 31 April, which does not exist; 29 February 2001, which
        // is not in a leap year; today, an age of zero; and tomorrow, a future date.
        String[][] cases = {{"1008", "input proper Date"}, {"31042001", "Invalid Date"},
                {"29022001", "Invalid Date"}, {today, "Both date are same"}, {tomorrow, "future date not allowed"}};
        for (String[] entry : cases) {
            field.setText("");
            type(entry[0]);
            calculate();
            // The typed input is the assertion message, so a failure names its case.
            assertEquals(entry[0], entry[1], String.valueOf(field.getError()));
            assertEquals(View.GONE, screen.findViewById(R.id.ageCalcBottomView).getVisibility());
        }
        // ten characters with a separator taken out, or with a character that is no digit
        for (String text : new String[]{"1008-20011", "10-0/-2001"}) {
            field.setText(text);
            calculate();
            assertEquals(text, "Invalid Date", String.valueOf(field.getError()));
        }
    }

    @Test
    public void ageAtAMonthEndCountsCalendarMonthsAndWholeDays() {
        // in New York one more spring than autumn change falls in between: an hour less
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ((TextView) screen.findViewById(R.id.t_date)).setText("31-03-2027");
        type("01042001");
        calculate();
        // Traced through AgeCalculation: 2027 - 2001 = 26 years; month 3 - 4 = -1 becomes 11 and
        // 25 years; day 31 - 1 = 30.
        assertEquals("25", text(R.id.dis_ayear));
        assertEquals("11", text(R.id.dis_amonth));
        assertEquals("30", text(R.id.dis_aday));
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2001, 4, 1), LocalDate.of(2027, 3, 31)) + "", text(R.id.e_days));
    }

    @Test
    public void backOpensTheStartScreenAfterTheAdWait() {
        screen.onBackPressed();
        // No screen is started after 1400 ms, but one is by 1500 ms, so the ad wait ends between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(StartingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ageCalculationBorrowsMonthsOfThirtyOneDaysAndYears() {
        AgeCalculation age = new AgeCalculation();
        int[][] cases = {
                // current y, m, d, birth y, m, d, expected days, months, years
                {2026, 5, 17, 2026, 5, 18, 30, 11, -1},
                {2026, 5, 17, 2026, 7, 20, 28, 9, -1},
                {2026, 0, 2, 2025, 11, 30, 3, 0, 0},
                {2026, 5, 17, 2001, 7, 10, 7, 10, 24},
                {2026, 5, 17, 2026, 5, 17, 0, 0, 0}};
        // One object serves all cases: calculateYear assigns the years afresh and the later steps
        // assign months and days, so nothing carries over as long as the calls run in this order.
        for (int[] c : cases) {
            // First case: day 17 - 18 = -1 becomes 30 and borrows a month, months 0 - 1 = -1
            // become 11 and borrow a year, giving -1 years for a birth date one day in the future.
            // Third: 0 - 11 = -11 becomes 1 month and 0 years; days 2 - 30 = -28 become 3 and
            // leave 0 months.
            age.setCurrentDate(c[0], c[1], c[2]);
            age.setDateOfBirth(c[3], c[4], c[5]);
            age.calculateYear();
            age.calculateMonth();
            age.calculateDay();
            assertArrayEquals(new int[]{c[6], c[7], c[8]}, age.getCalculatedAge());
        }
    }
}
