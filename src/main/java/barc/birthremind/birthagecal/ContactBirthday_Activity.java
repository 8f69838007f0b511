/*
 * Lists the phone's contacts that have a birthday, with the time left until each next birthday,
 * and shows banner and interstitial ads around the list. On creation the screen starts loading ads
 * and sets up the birthday notification alarm if its service is not running. It then runs
 * CopyContactAsync, which empties the local database, copies each birthday from the contacts
 * provider into it through BirthdayDataPhone, and reads the rows back with getAllDBData to feed
 * ContactBirthAdapter. Opening a contact for editing sets is_Cid, so the next onResume repeats
 * that copy. Back shows a short wait dialog, opens StartingActivity and tries to show the
 * preloaded interstitial before finishing.
 */
package barc.birthremind.birthagecal;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.ContactDataBase.C_BirthListDataModel;
import barc.birthremind.birthagecal.ContactDataBase.C_BirthList_DatabaseHelper;
import barc.birthremind.birthagecal.ContactDataBase.C_BirthdayIntentService;
import barc.birthremind.birthagecal.ContactDataBase.C_BirthdayNotificationEventReceiver;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is also the click listener for the back arrow; the list rows get their own
 * listeners inside the adapter.
 */
public class ContactBirthday_Activity extends AppCompatActivity implements View.OnClickListener {

    //ads
    private FrameLayout adContainerView;
    /**
     * Banner view built in code by loadBannerAds and placed in ad_view_container; its accepted
     * sizes are set in loadBanner.
     */
    private AdManagerAdView adView;
    /**
     * Holds a loaded interstitial until it is shown. It is null while loading, after a failed load
     * and once shown, so showInterstitialAd shows each loaded ad at most once.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    String TAG="adsLog";

    /**
     * Spinner created in onPreExecute and dismissed in onPostExecute of CopyContactAsync; each
     * sync run replaces it with a new dialog.
     */
    ProgressDialog mProgressDialog;
    ImageView cblist_back;
    TextView no_contacttxt;

    /**
     * One map per birthday found, with the keys _Name, _C_Id and _Bdate; BirthdayDataPhone appends
     * to it on the background thread.
     */
    ArrayList<HashMap<String, String>> c_BirthList = new ArrayList<>();
    /**
     * Rows read back from the database after a sync; the adapter is given this same list object.
     */
    ArrayList<C_BirthListDataModel> SQLite_BirthdayList = new ArrayList<>();
    C_BirthList_DatabaseHelper db;
    RecyclerView contactRecyclerView;
    ContactBirthAdapter contactbirthAdapter;
    /**
     * Name of the row whose card button was tapped, written just before Card_Activity starts;
     * being static, it outlives this activity instance.
     */
    public static String SelectedContactName;
    /**
     * Set when a contact is opened in the contacts app; onResume clears it and reruns the copy so
     * that edited birthdays are read again.
     */
    boolean is_Cid=false;
    
    /**
     * Label last built by Find_TotalAge_NextBD; every row writes to this one field, so only the
     * value returned by that method belongs to a given row.
     */
    String temp_txt;

    /**
     * Initializes the Mobile Ads SDK, adds a new AdManagerAdView to the container and requests its
     * first banner; only onCreate calls it.
     */
    private void loadBannerAds() {
        MobileAds.initialize(this);
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * Lets the view take either the adaptive size from getAdSize or the standard 320x50 BANNER,
     * then starts an asynchronous load.
     */
    private void loadBanner() {
        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();
        // Dynamically set the ad size.
        adView.setAdSizes(adSize, AdSize.BANNER);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the display width from pixels to density-independent pixels, e.g. 1080 px at
        // density 2.75 gives 392 dp once the int cast drops the fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Starts an asynchronous interstitial load. The callback either keeps the ad in
     * mAdManagerInterstitialAd or clears it, so the field turns non-null only after a successful
     * load.
     */
    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(this,getString(R.string.ad_manager_interstitial), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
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
     * Shows the cached interstitial if one has loaded, and otherwise only logs. The callback hides
     * the floating chat head image while the ad covers the screen and shows it again on dismissal;
     * the image is a static of ChatHeadService, so it is null-checked each time.
     */
    private void showInterstitialAd() {
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(this);

            mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (ChatHeadService.chatheadImg != null) {
                        ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);
                    }

                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (ChatHeadService.chatheadImg != null) {
                        ChatHeadService.chatheadImg.setVisibility(View.GONE);
                    }
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mAdManagerInterstitialAd = null;
                    Log.d(TAG, "The ad was shown.");
                }
            });

        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * db must exist before CopyContactAsync runs, because its background step calls db.deleteall
     * and BirthdayDataPhone inserts through db.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactbirthday_activity);
        loadInterstitialAd();
        loadBannerAds();
        // The alarm is set up only when C_BirthdayIntentService is absent from the running
        // services, so opening this screen while it runs does not register it again.
        if (!isnotificationServiceRunning(C_BirthdayIntentService.class)) {
            C_BirthdayNotificationEventReceiver.setupAlarm(getApplicationContext());
        }
        db = new C_BirthList_DatabaseHelper(ContactBirthday_Activity.this);
        cblist_back = findViewById(R.id.cblist_back);
        no_contacttxt = findViewById(R.id.no_contacttxt);
        cblist_back.setOnClickListener(this);
        contactRecyclerView = findViewById(R.id.contactRecyclerView);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        new CopyContactAsync().execute();
    }

    /**
     * Compares the class name with each running service reported by ActivityManager;
     * Integer.MAX_VALUE puts no limit on how many are returned.
     */
    boolean isnotificationServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered here. It goes through onBackPressed, so the same ad
        // flow runs as for the system back key.
        switch (view.getId()) {
            case R.id.cblist_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Binds database rows to list items; one AgeCalculation and two Calendars are created per
     * adapter and reused for every row it binds.
     */
    private class ContactBirthAdapter
            extends RecyclerView.Adapter<ContactBirthAdapter.MyViewHolder> {

        ArrayList<C_BirthListDataModel> C_List;

        AgeCalculation age;
        Calendar myCalendar, currentCalendar;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView c_name_Txt, c_birth_Txt, c_birth_RemainDays;
            LinearLayout imagelayout;
            ImageView sendCardBtn, editContactBtn;

            public MyViewHolder(View view) {
                super(view);
                c_name_Txt = view.findViewById(R.id.c_name_Txt);
                c_birth_Txt = view.findViewById(R.id.c_birth_Txt);
                c_birth_RemainDays = view.findViewById(R.id.c_birth_RemainDays);
                imagelayout = view.findViewById(R.id.imglayout);
                sendCardBtn = view.findViewById(R.id.sendCardBtn);
                editContactBtn = view.findViewById(R.id.editContactBtn);
            }
        }

        public ContactBirthAdapter(ArrayList<C_BirthListDataModel> c_BirthListData) {
            C_List = c_BirthListData;
            age = new AgeCalculation();
            myCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
        }

        /**
         * Turns a stored birthday, in the form dd-MM-yyyy or dd-MM, into the date of its next
         * occurrence. Both forms reduce to a dd-MM- prefix plus a year. With today 20-03-2024,
         * 15-08-1990 gives 15-08-2024 because it is still ahead, 10-01 gives 10-01-2025 because it
         * has passed, and 20-03-1990 gives 20-03-2024 because the same day counts as this year.
         */
        private String currentyeardate(String sqlBirthdate) {
            String selectBirthdate = null;
            Calendar mycal = Calendar.getInstance();
            int year = mycal.get(Calendar.YEAR);//current year
            int year1 = year + 1;//next year
            String bdFullDate = null, bdDayMonth = null;
            if (sqlBirthdate.length() == 10) {
                bdFullDate = sqlBirthdate.substring(0, 6);
                bdDayMonth = bdFullDate + year;
            } else if (sqlBirthdate.length() == 5) {
                bdFullDate = sqlBirthdate + "-";
                bdDayMonth = bdFullDate + year;
            }
            // Today is formatted and parsed again, so both dates are midnight values and the
            // comparison ignores the time of day.
            mycal = Calendar.getInstance();//current date
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = simpleDateFormat.format(mycal.getTime());
            Date strDate = stringtodate(bdDayMonth);//Birth Date from sqlite
            Date eventdate = stringtodate(currentDate);//Current date
            if (strDate.compareTo(eventdate) > 0) {
                selectBirthdate = bdFullDate + year;
            } else if (strDate.compareTo(eventdate) < 0) {
                selectBirthdate = bdFullDate + year1;
            } else if (strDate.compareTo(eventdate) == 0) {
                selectBirthdate = bdFullDate + year;
            }
            return selectBirthdate;
        }

        /**
         * Parses dd-MM-yyyy; on failure it prints the stack trace and returns null.
         */
        private Date stringtodate(String bdDayMonth) {
            Date date = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                date = dateFormat.parse(bdDayMonth);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.c_birthadapteritem, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.c_name_Txt.setText(C_List.get(position).getC_Name());
            holder.c_birth_Txt.setText(C_List.get(position).getC_BDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar mycal = Calendar.getInstance();//current date

            String todaydate = simpleDateFormat.format(mycal.getTime());
            // The remaining-time label comes from the next occurrence, not from the stored birth
            // year, so the year of birth does not enter it.
            String nextbirthdate = currentyeardate(C_List.get(position).getC_BDate());
            holder.c_birth_RemainDays.setText(Find_TotalAge_NextBD(nextbirthdate, todaydate));
            holder.sendCardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row's name is stored in the static field before the card screen
                    // opens.
                    SelectedContactName = C_List.get(position).getC_Name();
                    startActivity(new Intent(ContactBirthday_Activity.this, Card_Activity.class));
                }
            });
            holder.editContactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks that the contacts app was opened, so coming back here rebuilds the
                    // list from the provider.
                    is_Cid = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Appends the stored contact id to the Contacts content URI; ACTION_VIEW on
                    // that URI opens the contact's own entry.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(C_List.get(position).getContactId()));
                    intent.setData(uri);
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return C_List.size();
        }

        /**
         * Both strings are dd-MM-yyyy. Today and the next birthday are split into numbers, copied
         * into the two shared Calendars and passed to AgeCalculation. The second pair of set calls
         * passes Calendar.MONTH, which is zero-based, so March goes in as 2 for both dates.
         */
        private String Find_TotalAge_NextBD(String date, String currentdate) {
            String argParts1[] = currentdate.split("-");
            int current_day = Integer.parseInt(argParts1[0]);
            int current_month = Integer.parseInt(argParts1[1]);
            int current_year = Integer.parseInt(argParts1[2]);
            currentCalendar.set(Calendar.YEAR, current_year);
            currentCalendar.set(Calendar.MONTH, current_month - 1);
            currentCalendar.set(Calendar.DAY_OF_MONTH, current_day);
            age.setCurrentDate(current_year, current_month, current_day);
            String argParts[] = date.split("-");
            int day = Integer.parseInt(argParts[0]);
            int month = Integer.parseInt(argParts[1]);
            int year = Integer.parseInt(argParts[2]);
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month - 1);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            age.setDateOfBirth(year, month, day);
            age.setCurrentDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
            age.setDateOfBirth(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            age.calculateYear();
            age.calculateMonth();
            age.calculateDay();
            int dmn[] = age.getCalculatedAge();
            int month1 = dmn[1];
            int day1 = dmn[0];
            // The label is 31 minus dmn[0] days and 11 minus dmn[1] months, so dmn[0]=10 and
            // dmn[1]=2 give "9 month 21 day left".
            int days = 31 - day1;
            int month2 = 11 - month1;
            // A result of zero days and zero months is labelled Today; currentyeardate returns
            // today's own date when the birthday falls today.
            if (day1 == 0 && month1 == 0) {
                temp_txt = "Today";
            } else {
                temp_txt =month2 + " month "+days+" day left";
            }

            return temp_txt;
        }
    }


    /**
     * Walks every contact sorted by localized display name and queries the data table for that
     * contact's birthday events, so one provider query runs per contact. Each start date is
     * normalized to yyyy-MM-dd or MM-dd, checked by parsing, and rewritten as dd-MM-yyyy or dd-MM.
     * It is then inserted into the database and appended to c_BirthList. Dates that fail to parse
     * are skipped with continue.
     */
    private void BirthdayDataPhone() {
        ContentResolver cr = getContentResolver();
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                PROJECTION,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        while (cur.moveToNext()) {
            String conId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String[] PROJECTIONS = new String[]{
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.CommonDataKinds.Event.TYPE,
                    ContactsContract.Data.MIMETYPE
            };

            // Only birthday events of this contact
            String SELECTION = ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
                    + " and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"
                    + " and " + ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = " + conId;

            Cursor dateCursor = cr.query(ContactsContract.Data.CONTENT_URI, PROJECTIONS, SELECTION, null, ContactsContract.Contacts.DISPLAY_NAME);
            if (dateCursor.getCount() > 0) {
                while (dateCursor.moveToNext()) {
                    String birth_date = dateCursor.getString(dateCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));


                    HashMap<String, String> user = new HashMap<>();
                    user.put("_Name", name);
                    user.put("_C_Id", conId);
                    SimpleDateFormat validate_dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    // Dots and slashes become dashes, so 15.08.1990 and 15/08/1990 both follow the
                    // dash-separated branches below.
                    String ndtBirth = birth_date.replace(".", "-");
                    ndtBirth = ndtBirth.replace("/", "-");
                    Date date = null;
                    if (ndtBirth.length() == 10) {
                        // A ten-character date with no dash at index 4 is taken as day-first, e.g.
                        // 15-08-1990 is parsed and rewritten as 1990-08-15. With a dash there, the
                        // date is already year-first and is kept as it is.
                        String status = ndtBirth.substring(4, 5);
                        if (!status.equalsIgnoreCase("-")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                date = sdf.parse(ndtBirth);
                                System.out.println(date);
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            ndtBirth = sdf.format(date);

                        }

                    } else if (ndtBirth.length() == 11) {
                        // Eleven characters means a month abbreviation, e.g. "15-Aug-1990" becomes
                        // "1990-08-15". The month name is read in English, whatever the device's
                        // language.
                        String from_date = "dd-MMM-yyyy", to_date = "yyyy-MM-dd";

                        SimpleDateFormat dateParser = new SimpleDateFormat(from_date, Locale.ENGLISH);
                        SimpleDateFormat dateFormatters = new SimpleDateFormat(to_date);
                        try {
                            date = dateParser.parse(ndtBirth);
                        } catch (java.text.ParseException e) {
                            Log.e("Tag", "Error " + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }
                        ndtBirth = dateFormatters.format(date);
                    } else if (ndtBirth.length() == 7) {
                        // Seven characters is the yearless --MM-dd form, e.g. --08-15 becomes
                        // 08-15 by dropping the two leading dashes.
                        ndtBirth = ndtBirth.substring(2, 4) + "-" + ndtBirth.substring(5, 7);

                    } else if (ndtBirth.length() == 6) {
                        // Six characters is read as --MMdd, e.g. --0815 becomes 08-15.
                        ndtBirth = ndtBirth.substring(2, 4) + "-" + ndtBirth.substring(4, 6);

                    } else if (ndtBirth.length() >= 8) {
                        // Any other length of 8 or more is read as compact yyyyMMdd, e.g.
                        // "19900815" becomes "1990-08-15". Shorter ones go to the parse below as
                        // they are.
                        ndtBirth = ndtBirth.substring(0, 4) + "-"
                                + ndtBirth.substring(4, 6) + "-"
                                + ndtBirth.substring(6, 8);
                    }
                    try {

                        // Five characters at this point means there is no year. The month-day pair
                        // is parsed and flipped to day-month, so "08-15" is stored as "15-08". A
                        // birthday that does not parse is left out.
                        date = ndtBirth.length() == 5 ? new SimpleDateFormat("MM-dd").parse(ndtBirth) : validate_dateformat.parse(ndtBirth);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // The output uses the two stored forms currentyeardate handles: dd-MM-yyyy,
                    // e.g. 1990-08-15 becomes 15-08-1990, or dd-MM for dates without a year.
                    String outputDateStr = ndtBirth.length() == 5 ? new SimpleDateFormat("dd-MM").format(date) : dateFormat.format(date);


                    user.put("_Bdate", outputDateStr);
                    // Each birthday event becomes its own row, so a contact with two birthday
                    // entries is inserted twice.
                    db.insertData(name, outputDateStr, conId);
                    c_BirthList.add(user);
                }
            }
            // Each per-contact cursor is closed inside the loop, before the next contact is read.
            dateCursor.close();
        }
        cur.close();
    }

    //get data from sqlite database.
    public ArrayList<C_BirthListDataModel> getAllDBData() {
        // Reads every row from db.getAllData by column position: 0 is the row id, 1 the name, 2
        // the birth date and 3 the contact id. An empty table yields an empty list, which
        // onPostExecute shows as the no-contacts text.
        ArrayList<C_BirthListDataModel> storeContactArray = new ArrayList<>();
        Cursor cur = db.getAllData();
        if (cur.moveToFirst()) {
            do {
                C_BirthListDataModel contact = new C_BirthListDataModel();
                contact.setId(cur.getString(0));
                contact.setC_Name(cur.getString(1));
                contact.setC_BDate(cur.getString(2));
                contact.setContactId(cur.getString(3));
                storeContactArray.add(contact);
            } while (cur.moveToNext());
        }
        // cursor and db are closed once the rows are read.
        cur.close();
        db.close();
        return storeContactArray;
    }

    /**
     * Runs a full resync. The spinner appears on the main thread, the database is emptied and
     * refilled from the contacts provider in the background, and the list is rebuilt on the main
     * thread.
     */
    class CopyContactAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ContactBirthday_Activity.this);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        protected String doInBackground(String... args) {
            // Clearing first means that after each run the table holds only the birthdays found in
            // this pass, not rows from earlier runs.
            db.deleteall();
            BirthdayDataPhone();
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // A screen closed meanwhile has no dialog or list left to update.
            if (isDestroyed()) {
                return;
            }
            mProgressDialog.dismiss();
            SQLite_BirthdayList = getAllDBData();
            // An empty table shows the no-contacts text and leaves any earlier adapter in place;
            // otherwise a new adapter replaces the old one.
            if (SQLite_BirthdayList.size() == 0) {
                no_contacttxt.setVisibility(View.VISIBLE);
            } else {
                no_contacttxt.setVisibility(View.GONE);
                contactbirthAdapter = new ContactBirthAdapter(SQLite_BirthdayList);
                contactRecyclerView.setHasFixedSize(true);
                contactRecyclerView.setAdapter(contactbirthAdapter);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the contacts app triggers a resync; other resumes keep the current
        // list.
        if(is_Cid) {
            is_Cid = false;
            new CopyContactAsync().execute();
        }
    }

    @Override
    public void onBackPressed() {

        // The dialog cannot be cancelled, so the user waits out the 1.5 second delay before
        // anything else happens.
        ProgressDialog progressDialog = new ProgressDialog(ContactBirthday_Activity.this);
        progressDialog.setMessage("Showing ads...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Using a handler to delay the execution of code by 1.5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            // After the delay the start screen is launched, the interstitial is shown if one has
            // loaded, and this activity finishes. The default back behaviour is never called, so
            // leaving by back always takes this path.
            Intent mainIntent = new Intent(ContactBirthday_Activity.this, StartingActivity.class);
                startActivity(mainIntent);
                showInterstitialAd();
                ContactBirthday_Activity.this.finish();
            }
        }, 1500);


    }
}
