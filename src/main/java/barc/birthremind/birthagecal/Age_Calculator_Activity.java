/*
 * Age-calculator screen: the user enters a birth date as dd-mm-yyyy, either by typing (dashes are
 * inserted as they type) or through a date picker capped at the present moment, and the calculate
 * button checks it against today's date shown in a text view. Once it passes, results are written
 * into views: age in years, months and days, the next three birthdays with month name and weekday,
 * and total elapsed years, months, weeks, days, hours, minutes and seconds. Every result helper
 * re-parses the dash-separated texts itself, so the dd-mm-yyyy text format is the shared contract
 * between them. A banner and an interstitial ad load in onCreate. The interstitial is shown on
 * back, after a 1.5 second progress dialog and the start of StartingActivity, and the activity
 * then finishes.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import barc.birthremind.birthagecal.floatingbutton.ChatHeadService;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Weeks;

/**
 * One click listener serves the back, calculate, clear, date-field and picker views, and onClick
 * tells them apart by view id.
 */
public class Age_Calculator_Activity extends Activity implements View.OnClickListener {

    /**
     * Holds today's date as dd-MM-yyyy, set once in onCreate. Most calculations read "today" from
     * this text rather than from the clock, so its format must stay dd-MM-yyyy.
     */
    TextView today_date;
    EditText user_date;
    ImageView calculate, all_clear, back, u_datepicker;
    LinearLayout ageCalcBottomView;

    MyTextView show_year, show_month, show_day, show_nbmonth, show_nbday;
    MyTextView upcoming1, upcoming2, upcoming3;
    MyTextView ela_year, ela_month, ela_week, ela_day, ela_hour, ela_minutes, ela_second;

    /**
     * Age model that Find_TotalAge_NextBD fills with both dates before reading the computed age
     * array.
     */
    AgeCalculation age;

    /**
     * myCalendar holds the birth date and currentCalendar holds today. Both are created once and
     * reused, and only their YEAR, MONTH and DAY_OF_MONTH fields are overwritten, so their
     * time-of-day fields keep the values from when onCreate created them.
     */
    Calendar myCalendar, currentCalendar;

    /**
     * day, month and year only seed the date picker's initial selection; date keeps the last
     * picked date text.
     */
    int day, month, year;
    String date;

    String TAG = "adsLog";

    // banner ads
    private FrameLayout adContainerView;
    /**
     * Created in loadBannerAds and then used by loadBanner, so loadBanner must not run before it.
     */
    private AdManagerAdView adView;
    // End banner

    private AdManagerInterstitialAd mAdManagerInterstitialAd;


    /**
     * The SDK is initialized, the banner view is built in code and added to the layout container,
     * and then it is loaded.
     */
    private void loadBannerAds(){
        MobileAds.initialize(Age_Calculator_Activity.this);

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);

        loadBanner();
    }

    /**
     * The adaptive size is requested first, with the standard BANNER size also accepted as a size
     * the ad may fill.
     */
    private void loadBanner() {
        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSizes(adSize, AdSize.BANNER);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The ad width is in density-independent units: pixel width divided by density, truncated by
     * the int cast.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 pixels at density 2.75 gives 392.7, which is cast to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // End banner

    // call interstitial
    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Loads asynchronously. On success the ad is kept in the field; on failure the field is
        // cleared. showInterstitialAd only shows a non-null field, so a back press before loading
        // completes shows no ad.
        AdManagerInterstitialAd.load(this, getString(R.string.ad_manager_interstitial), adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                mAdManagerInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mAdManagerInterstitialAd = null;
            }
        });
    }

    /**
     * Only this method clears the field after a show, and loadInterstitialAd runs only from
     * onCreate, so at most one interstitial is shown per creation of this screen.
     */
    private void showInterstitialAd() {
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(Age_Calculator_Activity.this);

            mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // While the ad covers the screen, the floating image held statically by
                    // ChatHeadService is hidden; it is shown again here on dismissal. The null
                    // check covers the case where that static field is unset.
                    if(ChatHeadService.chatheadImg != null){ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);}
                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the reference keeps the same ad instance from being shown again.
                    if(ChatHeadService.chatheadImg != null){ChatHeadService.chatheadImg.setVisibility(View.GONE);}
                    // Set the ad reference to null so you don't show the ad a second time.
                    mAdManagerInterstitialAd = null;
                    Log.d(TAG, "The ad was shown.");
                }
            });


        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and before loadBannerAds, which
        // looks up the ad container.
        setContentView(R.layout.age_calculator_activity);

        loadBannerAds();
        loadInterstitialAd();


        today_date = findViewById(R.id.t_date);

        // The font comes from the assets folder and is applied only to the date input field.
        Typeface font = Typeface.createFromAsset(getAssets(), "app_font.ttf");

        user_date = findViewById(R.id.u_date);
        user_date.setTypeface(font);
        user_date.setHint("dd-mm-yyyy");

        calculate = findViewById(R.id.calcage_btn);
        all_clear = findViewById(R.id.clearage_btn);


        show_year = findViewById(R.id.dis_ayear);
        show_month = findViewById(R.id.dis_amonth);
        show_day = findViewById(R.id.dis_aday);
        show_nbmonth = findViewById(R.id.dis_nbmonth);
        show_nbday = findViewById(R.id.dis_nbday);


        upcoming1 = findViewById(R.id.upcmg1);
        upcoming2 = findViewById(R.id.upcmg2);
        upcoming3 = findViewById(R.id.upcmg3);

        ela_year = findViewById(R.id.e_year);
        ela_month = findViewById(R.id.e_month);
        ela_week = findViewById(R.id.e_week);
        ela_day = findViewById(R.id.e_days);
        ela_hour = findViewById(R.id.e_hour);
        ela_minutes = findViewById(R.id.e_minutes);
        ela_second = findViewById(R.id.e_second);

        back = findViewById(R.id.acalc_back);

        ageCalcBottomView = findViewById(R.id.ageCalcBottomView);

        u_datepicker = findViewById(R.id.u_datepicker);

        // Today's date is written once at creation; it is not refreshed while the screen stays
        // open.
        today_date.setText(setcurrentdate());
        user_date.setOnClickListener(this);

        calculate.setOnClickListener(this);
        all_clear.setOnClickListener(this);

        back.setOnClickListener(this);

        u_datepicker.setOnClickListener(this);

        // The field starts without focus so the keyboard does not open on launch. The touch
        // listener below enables focus on the first touch.
        user_date.clearFocus();
        user_date.setFocusable(false);
        user_date.setFocusableInTouchMode(false);


        age = new AgeCalculation();

        myCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();

        // On ACTION_DOWN, focus is switched back on. Returning false leaves the event unconsumed,
        // so the EditText still handles the touch itself and can take focus and show the keyboard.
        user_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    user_date.requestFocus();
                    user_date.setFocusable(true);
                    user_date.setFocusableInTouchMode(true);
                    return false;
                }
                return false;
            }
        });

        user_date.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String str = s.toString();

                // The clear button is visible exactly when the field has text, whether the text
                // came from typing or from the date picker.
                if (s.length() == 0) {
                    all_clear.setVisibility(View.GONE);
                } else {
                    all_clear.setVisibility(View.VISIBLE);
                }

                // Insert the "-" separators automatically while typing dd-mm-yyyy
                if (s.length() == 2 && before == 0) {
                    // Typing "1" then "5" reaches length 2 with before 0, giving "15-". The
                    // setText call re-enters this watcher with before equal to the old length (2),
                    // so no branch fires again; without the before == 0 test, the length-3 branch
                    // would turn "15-" into "15--".
                    str += "-";
                    user_date.setText(str);
                    user_date.setSelection(str.length());
                } else if (s.length() == 5 && before == 0) {
                    str += "-";
                    user_date.setText(str);
                    user_date.setSelection(str.length());
                } else if (s.length() == 3 && before == 0) {
                    String part1 = str.substring(0, 2);
                    String part2 = str.substring(2, 3);
                    String Updatepart = part1 + "-" + part2;
                    user_date.setText(Updatepart);
                    user_date.setSelection(Updatepart.length());
                } else if (s.length() == 6 && before == 0) {
                    String part1 = str.substring(0, 5);
                    String part2 = str.substring(5, 6);
                    String Updatepart = part1 + "-" + part2;
                    user_date.setText(Updatepart);
                    user_date.setSelection(Updatepart.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
    }

    /**
     * Formats the device clock as dd-MM-yyyy, the format that every parser in this class splits on
     * "-".
     */
    private String setcurrentdate() {
        Calendar tday = Calendar.getInstance();
        SimpleDateFormat tdaysdf = new SimpleDateFormat("dd-MM-yyyy");
        return tdaysdf.format(tday.getTime());
    }

    @Override
    public void onClick(View v) {
        String msg;
        // A click on the date field itself has no case here and falls to default; only the touch
        // listener acts on it.
        switch (v.getId()) {
            case R.id.acalc_back:
                onBackPressed();
                break;
            // Checks run in this order: empty input, length not 10 ("input proper Date"), validate
            // failing (field cleared, "Invalid Date"), input equal to today's text, and then
            // CheckDates, which rejects a birth date after today. Any failure hides the results
            // panel.
            case R.id.calcage_btn:

                hideKeyboard(Age_Calculator_Activity.this);
                user_date.clearFocus();
                user_date.setFocusable(false);
                user_date.setFocusableInTouchMode(false);
                String inputdate = String.valueOf(user_date.getText());

                int length = inputdate.length();

                // today_date is always filled in onCreate, so this branch is not reached, and an
                // empty input falls through to the length check with "input proper Date" instead.
                if (today_date.getText().toString().matches("")
                        && user_date.getText().toString().matches("")) {

                    ageCalcBottomView.setVisibility(View.GONE);
                    user_date.setError("Insert your Date of birth");

                } else {
                    if (length == 10) {
                        if (validate(inputdate)) {
                            if (!today_date.getText().toString().equalsIgnoreCase(inputdate)) {
                                // CheckDates(today, input) is true when today is on or before the
                                // input. Equal texts were already handled above, so true here
                                // means a future birth date.
                                if (Age_Calculator_Activity.CheckDates(today_date.getText().toString(), inputdate)) {
                                    ageCalcBottomView.setVisibility(View.GONE);
                                    user_date.setText("");
                                    user_date.setError("future date not allowed");
                                } else {
                                    ageCalcBottomView.setVisibility(View.VISIBLE);
                                    String today = today_date.getText().toString();
                                    String dateOfBirth = user_date.getText().toString();
                                    DateTime dtime = converttodatetime(today);
                                    DateTime databirth = converttodatetime(dateOfBirth);

                                    // Each helper parses the date texts on its own and writes
                                    // different views, so their order only matters for the shared
                                    // model and calendars that Find_TotalAge_NextBD sets.
                                    upcomingbirthday(dateOfBirth);
                                    Find_TotalAge_NextBD();
                                    // The java.util.Date path gives the exact day, hour, minute
                                    // and second totals; the Joda DateTime path gives the
                                    // calendar-aware year, month and week totals.
                                    displaytotalage(stringtodate(today), stringtodate(dateOfBirth));
                                    totalyearsmonths(dtime, databirth);
                                    totalweek(dtime, databirth);
                                }
                            } else {
                                ageCalcBottomView.setVisibility(View.GONE);
                                msg = "Both date are same";
                                user_date.setError(msg);
                            }
                        } else {
                            ageCalcBottomView.setVisibility(View.GONE);
                            msg = "Invalid Date";
                            user_date.setText("");
                            user_date.setError(msg);
                        }
                    } else {
                        ageCalcBottomView.setVisibility(View.GONE);
                        msg = "input proper Date";
                        user_date.setError(msg);
                    }
                }
                break;
            case R.id.clearage_btn:
                // Every result view is emptied, and the panel and clear button are hidden; the
                // typed text is also cleared.
                user_date.setText("");
                show_year.setText("");
                show_month.setText("");
                show_day.setText("");
                show_nbmonth.setText("");
                show_nbday.setText("");
                upcoming1.setText("");
                upcoming2.setText("");
                upcoming3.setText("");
                ela_year.setText("");
                ela_month.setText("");
                ela_week.setText("");
                ela_day.setText("");
                ela_hour.setText("");
                ela_minutes.setText("");
                ela_second.setText("");
                ageCalcBottomView.setVisibility(View.GONE);
                all_clear.setVisibility(View.GONE);
                hideKeyboard(Age_Calculator_Activity.this);

                break;

            case R.id.u_datepicker:

                hideKeyboard(Age_Calculator_Activity.this);

                // The picker opens on the current day, taken from a fresh Calendar rather than
                // from today_date.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int myyear, int monthOfYear,
                                                  int dayOfMonth) {

                                Calendar c = Calendar.getInstance();
                                // The picker's monthOfYear is already 0-based, as Calendar.set
                                // expects, so no adjustment is needed here, unlike the helpers
                                // that parse text.
                                c.set(myyear, monthOfYear, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                date = sdf.format(c.getTime());

                                // Writing the text fires the TextWatcher, but the 10-character
                                // result matches none of its length branches, so no dash is
                                // inserted.
                                user_date.setText(date);
                                user_date.setSelection(date.length());
                                all_clear.setVisibility(View.VISIBLE);

                            }
                        }, year, month, day);

                // Setting the maximum date to now stops the picker from offering future days, so
                // picked dates cannot trip the future-date check.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();

                break;

            default:
                break;
        }

    }

    /**
     * Text months are 1-based and Calendar months 0-based, so both dates go in with the month less
     * one. The comparison below uses the two calendars as set this way.
     */
    private void Find_TotalAge_NextBD() {
        // Today's text is split into day, month and year, and the 1-based month is shifted for
        // Calendar.
        String currentdate = today_date.getText().toString();
        String[] c1 = currentdate.split("-");
        int c_day = Integer.parseInt(c1[0]);
        int c_month = Integer.parseInt(c1[1]);
        int c_year = Integer.parseInt(c1[2]);

        currentCalendar.set(Calendar.YEAR, c_year);
        currentCalendar.set(Calendar.MONTH, c_month - 1);
        currentCalendar.set(Calendar.DAY_OF_MONTH, c_day);
        // set current date into the model
        age.setCurrentDate(c_year, c_month, c_day);

        // The birth date text is parsed the same way. It has already passed validate in onClick,
        // so indexes 0 to 2 exist and are numeric.
        String date_selected = user_date.getText().toString();

        String[] c2 = date_selected.split("-");

        int sc_day = Integer.parseInt(c2[0]);
        int sc_month = Integer.parseInt(c2[1]);
        int sc_year = Integer.parseInt(c2[2]);

        myCalendar.set(Calendar.YEAR, sc_year);
        myCalendar.set(Calendar.MONTH, sc_month - 1);
        myCalendar.set(Calendar.DAY_OF_MONTH, sc_day);
        // set selected date into the model
        age.setDateOfBirth(sc_year, sc_month, sc_day);

        // only calculate when the birth date lies before the current date
        if (currentCalendar.after(myCalendar)) {

            // These calls replace the values set above with the calendar fields, whose MONTH is
            // 0-based, and the model computes from them.
            age.setCurrentDate(currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH),
                    currentCalendar.get(Calendar.DAY_OF_MONTH));
            age.setDateOfBirth(myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));

            age.calculateYear();
            age.calculateMonth();
            age.calculateDay();

            // The array is read as index 0 for days, 1 for months and 2 for years.
            int[] c_age = age.getCalculatedAge();

            show_year.setText(c_age[2] + "");
            show_month.setText(c_age[1] + "");
            show_day.setText(c_age[0] + "");

            // nb_day is 31 minus the shown days, and nb_month is 11 minus the shown months. For
            // example, an age with 4 months and 10 days shows 7 and 21.
            String nb_day = 31 - Integer.parseInt(show_day.getText()
                    .toString()) + "";
            String nb_month = 11 - Integer.parseInt(show_month.getText()
                    .toString()) + "";

            show_nbmonth.setText(nb_month);
            show_nbday.setText(nb_day);

        } else {
            // This is reached when currentCalendar is not after myCalendar, comparing full
            // instants including the time-of-day fields left from onCreate.
            Toast.makeText(getBaseContext(),
                    "Birthday must be less than today", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * time2 is the birth date and time1 is today. Weeks.weeksBetween counts whole weeks only, so
     * 20 days gives 2 and 6 days gives 0.
     */
    private void totalweek(DateTime time1, DateTime time2) {

        DateTime start = new DateTime(time2);
        DateTime end = new DateTime(time1);
        Weeks weeks = Weeks.weeksBetween(start, end);
        int total_week = weeks.getWeeks();
        ela_week.setText(total_week + "");
    }

    /**
     * Months come from the year/month/day period plus years times 12, and leftover days are
     * dropped. For example, 3 years and 5 months gives 41.
     */
    private void totalyearsmonths(DateTime time1, DateTime time2) {

        Period date = displaybirthdayresult(time1, time2);
        int e_month = date.getMonths();
        int e_year = date.getYears();

        // This is the whole elapsed months, not the remainder shown beside the age.
        int total_monthdiff = (e_year * 12) + e_month;

        ela_month.setText(total_monthdiff + "");
        ela_year.setText(e_year + "");
    }

    /**
     * Builds a Calendar with the parsed day, month and year and the current time of day, then
     * formats and re-parses it with a seconds-precision pattern, which drops the milliseconds. It
     * returns null if parsing fails.
     */
    private Date stringtodate(String todayformat) {
        Calendar today_calendar = Calendar.getInstance();
        SimpleDateFormat todaysdf1 = new SimpleDateFormat(
                "dd/M/yyyy hh:mm:ss");

        String[] sdob = convertStringtoArray(todayformat);
        int u_year = Integer.parseInt(sdob[2].trim());
        int u_month = Integer.parseInt(sdob[1].trim());
        int u_day = Integer.parseInt(sdob[0].trim());

        // The text month is 1-based, so it is reduced by one for Calendar. Because Calendar is
        // lenient, out-of-range values roll over instead of throwing.
        today_calendar.set(u_year, u_month - 1, u_day);
        String formateddate = todaysdf1.format(today_calendar.getTime());
        Date new_date = null;
        try {
            new_date = todaysdf1.parse(formateddate);

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return new_date;
    }

    /**
     * Each unit is the whole difference in that unit, not a remainder: hours, minutes and seconds
     * truncated, days rounded to whole days. For 10 days this
     * shows 864000 seconds, 14400 minutes and 240 hours.
     */
    private void displaytotalage(Date date1, Date date2) {
        // This is the millisecond gap between today and the birth date. Both come from separate
        // stringtodate calls, so they share nearly the same time of day.
        long diff = date1.getTime() - date2.getTime();
        long seconds = diff / 1000;
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        // 24 * 60 * 60 * 1000 = 86,400,000 fits in int. Days are rounded, as a summer-time
        // change makes a day 23 or 25 hours long.
        long days = Math.round(diff / (24 * 60 * 60 * 1000.0));

        Log.e("Tag", "i_day ---> " + days);

        ela_day.setText(days + "");
        ela_hour.setText(hours + "");
        ela_minutes.setText(minutes + "");
        ela_second.setText(seconds + "");

    }

    /**
     * The next birthday falls this year only if its month and day are still ahead of today by the
     * device clock; a birthday falling today counts for next year. For example, with today's month
     * 6 and day 10, a birthday of 15-06 falls this year, while 10-06 falls next year.
     */
    private void upcomingbirthday(String dateOfBirth) {
        String[] sbirthdaydate = dateOfBirth.split("-");
        String dob_day = sbirthdaydate[0];
        String dob_month = sbirthdaydate[1];
        String dob_year = sbirthdaydate[2];
        int disyear = 0;

        int present_month = Integer.parseInt(dob_month);
        int present_day = Integer.parseInt(dob_day);
        int cuy = Calendar.getInstance().get(Calendar.YEAR);
        int cm = Calendar.getInstance().get(Calendar.MONTH);
        cm = cm + 1;
        int cd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Month and day from the text are compared with the 1-based clock month, which is why cm
        // was raised by one above.
        if (present_month > cm || (present_month == cm && present_day > cd)) {

            disyear = cuy;

        } else {
            disyear = cuy + 1;
        }

        String upcmg1_year = String.valueOf(disyear);
        // The second and third upcoming birthdays are simply one and two years after the first.
        Integer i1 = disyear + 1;
        String upcmg2_year = String.valueOf(i1);
        i1 = i1 + 1;
        String upcmg3_year = String.valueOf(i1);

        String upcomingdate1 = dob_day + "-" + dob_month + "-" + upcmg1_year;
        String upcomingdate2 = dob_day + "-" + dob_month + "-" + upcmg2_year;
        String upcomingdate3 = dob_day + "-" + dob_month + "-" + upcmg3_year;

        // Each line reads "dd - MMM - yyyy : weekday". A 29-02 birthday in a non-leap year rolls
        // to 1 March inside convertmonth and convertweek, showing "Mar" and that day's weekday
        // while keeping "29" as the day text.
        String u_birthday1 = dob_day + " - " + convertmonth(upcomingdate1)
                + " - " + upcmg1_year + " : " + convertweek(upcomingdate1);

        String u_birthday2 = dob_day + " - " + convertmonth(upcomingdate2)
                + " - " + upcmg2_year + " : " + convertweek(upcomingdate2);

        String u_birthday3 = dob_day + " - " + convertmonth(upcomingdate3)
                + " - " + upcmg3_year + " : " + convertweek(upcomingdate3);

        upcoming1.setText(u_birthday1);
        upcoming2.setText(u_birthday2);
        upcoming3.setText(u_birthday3);
    }

    /**
     * Rebuilds a Calendar from dd-mm-yyyy text and returns the full weekday name in the default
     * locale.
     */
    private String convertweek(String ubirthday) {
        String[] sdob = convertStringtoArray(ubirthday);
        int u_year = Integer.parseInt(sdob[2].trim());
        int u_month = Integer.parseInt(sdob[1].trim());
        int u_day = Integer.parseInt(sdob[0].trim());

        Calendar thecalendar = Calendar.getInstance();
        thecalendar.set(u_year, u_month - 1, u_day);
        Date newdate = thecalendar.getTime();

        return new SimpleDateFormat("EEEE").format(newdate);
    }

    /**
     * Works the same way as convertweek, but returns the abbreviated month name in the default
     * locale.
     */
    private String convertmonth(String ubirthday) {
        String[] sdob = convertStringtoArray(ubirthday);
        int u_year = Integer.parseInt(sdob[2].trim());
        int u_month = Integer.parseInt(sdob[1].trim());
        int u_day = Integer.parseInt(sdob[0].trim());

        Calendar thecalendar = Calendar.getInstance();
        thecalendar.set(u_year, u_month - 1, u_day);
        Date newdate = thecalendar.getTime();

        return new SimpleDateFormat("MMM").format(newdate);
    }

    /**
     * Measures from time2 to time1 using years, months, days and time fields without weeks, so
     * days are not folded into weeks. If time2 is later, the fields come out negative.
     */
    private Period displaybirthdayresult(DateTime time1, DateTime time2) {
        PeriodType type = PeriodType.yearMonthDayTime();

        return new Period(time2, time1, type);
    }

    /**
     * Joda's LocalDate uses 1-based months, so unlike the Calendar helpers it needs no shift. It
     * throws on an impossible day, which is why validate must pass first.
     */
    private DateTime converttodatetime(String datetext) {

        String[] sdob = convertStringtoArray(datetext);

        int age_year = Integer.parseInt(sdob[2].trim());
        int age_month = Integer.parseInt(sdob[1].trim());
        int age_day = Integer.parseInt(sdob[0].trim());

        LocalDate t = new LocalDate(age_year, age_month, age_day);

        java.util.Date juDate = t.toDate();

        // The LocalDate is converted to a java.util.Date at the start of that day, and its local
        // time becomes the time of the DateTime, so the result normally sits at midnight in the
        // default zone.
        return t.toDateTime(LocalTime.fromDateFields(juDate));
    }

    /**
     * "15-03-yyyy" splits into three parts. Callers index [0] as day, [1] as month and [2] as year
     * without checking the length.
     */
    private String[] convertStringtoArray(String startdateandtime) {
        return startdateandtime.split("-");
    }

    /**
     * The keyboard is hidden through the focused view's window token. If nothing has focus, an
     * unattached new View is used so the call still has a view to ask.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window
        // token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab
        // a window token from it
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The input must have exactly three parts between dashes, all of digits, or it is invalid. The
     * year must be exactly 4 characters and between 1900 and 2100, the month 1 to 12 and the day
     * 1 to 31.
     */
    public boolean validate(String sDate) {
        // Every range check returns false directly; only the February checks can leave this flag
        // false at the end.
        boolean ivalid = false;

        String sep = "-";
        String[] sdob = sDate.split(sep);
        // Input such as "1503-2020" splits into two parts and is rejected here.
        if (sdob.length != 3) {
            return false;
        }

        String s_day = sdob[0].trim();

        String s_month = sdob[1].trim();

        String s_year = sdob[2].trim();

        String s_sday = s_day.replace(" ", "");
        String s_smonth = s_month.replace(" ", "");
        String s_syear = s_year.replace(" ", "");

        // A one-digit day such as "5" is padded to "05", so the string comparisons below see two
        // digits.
        if (s_sday.length() != 2) {
            s_sday = "0" + s_sday;
        }
        if (s_sday.length() != 2) {
            s_smonth = "0" + s_smonth;
        }
        // The year must be four characters. "20" fails here, before parsing.
        if (s_syear.length() != 4) {
            return false;
        }

        int day, month, year;
        // A non-digit part such as "1a" makes parsing throw, and the input is rejected.
        try {
            day = Integer.parseInt(s_sday);
            month = Integer.parseInt(s_smonth);
            year = Integer.parseInt(s_syear);
        } catch (NumberFormatException e) {
            return false;
        }

        // Validation of year
        if (year >= 1900 && year <= 2100) {
            ivalid = true;
        } else {
            return false;
        }
        // validation of month
        if (month > 0 && month <= 12) {
            ivalid = true;
        } else {
            return false;
        }
        // validation of day
        if (day <= 0 || day > 31) {
            return false;
        } else {
            ivalid = true;
        }

        // validation of (day,month)
        if ((s_sday.equals("31"))
                && (s_smonth.equals("4") || s_smonth.equals("6")
                || s_smonth.equals("9") || s_smonth.equals("11")
                || s_smonth.equals("04") || s_smonth.equals("06")
                || s_smonth.equals("09"))) {
            return false;
        } else {
            ivalid = true;
        }

        // validation of day,month,year in February
        if ((s_smonth.equals("2") || s_smonth.equals("02"))) {
            if (year % 4 == 0) {
                if ((s_sday.equals("30") || s_sday.equals("31"))) {
                    ivalid = false;
                } else {

                    ivalid = true;
                }
            } else {
                if ((s_sday.equals("29") || s_sday.equals("30") || s_sday
                        .equals("31"))) {
                    ivalid = false;
                } else {
                    ivalid = true;
                }
            }
        } else {
            ivalid = true;
        }
        return ivalid;

    }

    /**
     * Both strings are parsed as dd-MM-yyyy. The method returns true when d1 is on or before d2,
     * and false when d1 is later or when either string fails to parse, in which case the stack
     * trace is printed.
     */
    public static boolean CheckDates(String d1, String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        boolean b = false;

        try {
            if (sdf.parse(d1).before(sdf.parse(d2))
                    || sdf.parse(d1).equals(sdf.parse(d2))) {
                b = true;// If d1 is on or before d2
            } else {
                b = false; // If d1 is after d2
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // Back never calls super here. A non-cancelable dialog blocks input for the 1500 ms delay,
        // and then the runnable navigates.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Showing ads...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The Handler binds to the calling thread's looper, the main thread here, so the runnable
        // can touch the dialog and start the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Intent intent = new Intent(Age_Calculator_Activity.this,StartingActivity.class);
                startActivity(intent);
                // StartingActivity is launched first. The interstitial is shown only if it
                // finished loading, and this activity then finishes either way.
                showInterstitialAd();
                finish();
            }
        }, 1500);
    }
}
