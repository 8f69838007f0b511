/*
 * Collects a person's name, birth date and optional round photo, then inserts or updates a
 * birthday row through DatabaseHelper and returns to Birthday_list_Activity. The static flag
 * Birthday_list_Activity.isedit picks the mode: when set, onCreate fills the form from intent
 * extras and saving calls updateData, otherwise saving calls insertData. Before either write,
 * currentyeardate computes sort_date, the next occurrence of the birthday as dd-MM-yyyy, and
 * remaining_day turns it into elapse_day, the days left until then. A photo goes from a gallery
 * pick through onActivityResult, which decodes and orients it, to Circle_CropActivity, whose
 * static c_bit is read back and written as a JPEG by saveImage. A banner ad is loaded into its
 * container at startup.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for the back button, photo, date field and save button; onClick
 * tells them apart by view id.
 */
public class AddBirthDetailActivity extends AppCompatActivity implements View.OnClickListener {


    private AdManagerAdView adView;
    private FrameLayout adContainerView;
    ImageView back;
    EditText birth_name;
    MyTextView birth_date;
    CircleImageView circle_iv;
    ImageView next;
    DatabaseHelper myDb;
    /**
     * Set to the running instance in onCreate; being static, it keeps pointing at the last created
     * instance.
     */
    public static AddBirthDetailActivity addBirthDetailActivity;
    public static boolean isopen=false;


    /**
     * Date used to seed the picker; month is zero-based, as in Calendar and DatePickerDialog.
     */
    int year;
    int month;
    int day;
    String date;
    private ViewPager contentPager;

    /**
     * Must run after setContentView, since it looks up the ad container in the inflated layout
     * before adding the ad view and starting the load.
     */
    private void loadBannerAds() {

        MobileAds.initialize(this);
        adContainerView = findViewById(R.id.ad_view_container);
        // Create the adView.
        adView = new AdManagerAdView(AddBirthDetailActivity.this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));

        adContainerView.addView(adView);
        loadBanner();


    }

    private void loadBanner() {
        // Create an ad request.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Two sizes are offered: the adaptive size first and the standard BANNER size as an
        // alternative the ad may fill.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSizes(adSize, AdSize.BANNER);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive sizes take the width in dp, so pixels are divided by density; for example 1080
        // px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbirthdetailactivity);

        // Ads are set up before the view lookups below, which is possible because the layout is
        // already inflated on the line above.
        loadBannerAds();

        myDb = new DatabaseHelper(this);

        addBirthDetailActivity=this;

        // ImageLoader must be configured before displayImage is used in edit mode below.
        initImageLoader();
        new MyStarView(this);
        back = findViewById(R.id.btn_back);
        contentPager = findViewById(R.id.pager);
        circle_iv = findViewById(R.id.circle_img);
        birth_date = findViewById(R.id.b_date);
        birth_name = findViewById(R.id.b_name);
        birth_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        next = findViewById(R.id.add_data);

        // In edit mode every extra must be present: SELAPSE goes through Integer.parseInt and IMG
        // through matches, and both throw on null.
        if (Birthday_list_Activity.isedit) {
            Intent i = getIntent();
            id = i.getStringExtra("ID");
            img = i.getStringExtra("IMG");
            name = i.getStringExtra("NAME");
            b_date = i.getStringExtra("BDATE");
            remd = i.getStringExtra("REMD");
            sdate = i.getStringExtra("SDATE");
            elapse_day = Integer.parseInt(i.getStringExtra("SELAPSE"));
            birth_date.setText(b_date);
            birth_name.setText(name);
            // An empty IMG means the record has no photo; otherwise the stored file path is turned
            // into a file URI string, which is the form ImageLoader loads from.
            if (!img.matches("")) {
                File imageFile = new File(img);
                Uri bit = Uri.fromFile(imageFile);
                String imageURL = Uri.decode(bit.toString());
                ImageLoader.getInstance().displayImage(imageURL, circle_iv);
            }

        }
        back.setOnClickListener(this);
        circle_iv.setOnClickListener(this);
        birth_date.setOnClickListener(this);
        next.setOnClickListener(this);
        // Loading Font Face
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "app_font.ttf");

        birth_name.setTypeface(tf);
        // Three identical AutoScrollPagerFragment pages; an offscreen limit of 2 keeps all three
        // alive while any one is shown.
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int itemPos) {
                return new AutoScrollPagerFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }

        });

        // Sizing uses the full screen height, the usable height plus the navigation bar. Above
        // 1920 or between 1280 and 1920 the pager gets 230 dp and the photo 150 dp; anything else
        // gets 180 dp and 110 dp. A total of exactly 1920 matches neither of the first two tests
        // and gets the smaller sizes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int navBarHeight = getNavigationBarHeight();
        int height = displayMetrics.heightPixels;
        height = height + navBarHeight;
        if (height > 1920) {
            contentPager.getLayoutParams().height = (int) convertDpToPixel(230);
            circle_iv.getLayoutParams().height = (int) convertDpToPixel(150);
            circle_iv.getLayoutParams().width = (int) convertDpToPixel(150);
        } else if (height < 1920 && height > 1280) {
            contentPager.getLayoutParams().height = (int) convertDpToPixel(230);
            circle_iv.getLayoutParams().height = (int) convertDpToPixel(150);
            circle_iv.getLayoutParams().width = (int) convertDpToPixel(150);
        } else {
            contentPager.getLayoutParams().height = (int) convertDpToPixel(180);
            circle_iv.getLayoutParams().height = (int) convertDpToPixel(110);
            circle_iv.getLayoutParams().width = (int) convertDpToPixel(110);

        }
        // Layout params were changed in place, so both views must be asked to lay out again for
        // the new sizes to show.
        contentPager.requestLayout();
        circle_iv.requestLayout();


    }

    /**
     * Record fields: in edit mode they come from the intent extras, while sort_date and elapse_day
     * are recomputed on every save.
     */
    String name;
    String b_date;
    String sdate;
    String remd;
    String id;
    String img;
    int elapse_day;
    String sort_date;

    /**
     * path is the image path stored with the record, finalpath is the file just written by
     * saveImage, and reminder_day is the value given to new records.
     */
    String path;
    String finalpath;
    String reminder_day;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.circle_img:
                hideKeyboard(AddBirthDetailActivity.this);
                // The chosen image comes back in onActivityResult under PICK_IMAGE_GALLERY.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, PICK_IMAGE_GALLERY);
                break;
            case R.id.b_date:
                hideKeyboard(AddBirthDetailActivity.this);
                // In edit mode the picker opens on the stored birth date: "07-05-1990" splits into
                // day 7, month 5 minus 1 = 4, year 1990. It reads the original b_date, not a date
                // picked later in this session.
                if (Birthday_list_Activity.isedit) {
                    String[] temp = b_date.split("-");
                    day = Integer.valueOf(temp[0]);
                    month = Integer.valueOf(temp[1]);
                    month = month - 1;
                    year = Integer.valueOf(temp[2]);
                } else {
                    Calendar mcurrentDate = Calendar.getInstance();
                    year = mcurrentDate.get(Calendar.YEAR);
                    month = mcurrentDate.get(Calendar.MONTH);
                    day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog mDatePicker = new DatePickerDialog(AddBirthDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        // The picked date is formatted dd-MM-yyyy, so picker values (1990, 4, 7)
                        // give "07-05-1990"; currentyeardate and stringtodate depend on this exact
                        // format.
                        Calendar mcalendar = Calendar.getInstance();
                        mcalendar.set(selectedyear, selectedmonth, selectedday);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                        date = sdf.format(mcalendar.getTime());
                        birth_date.setText(date);
                    }
                }, year, month, day);

                mDatePicker.show();

                break;
            case R.id.add_data:
                // matches("") is true only for an empty string, so a name made only of spaces
                // passes this check.
                if (birth_name.getText().toString().matches("") || birth_date.getText().toString().matches("")) {
                    if (birth_name.getText().toString().matches("") && birth_date.getText().toString().matches("")) {
                        Toast.makeText(this, "Fill date/name", Toast.LENGTH_SHORT).show();
                    } else {
                        if (birth_name.getText().toString().matches("")) {
                            Toast.makeText(AddBirthDetailActivity.this, "Fill name", Toast.LENGTH_SHORT).show();
                        } else if (birth_date.getText().toString().matches("")) {
                            Toast.makeText(AddBirthDetailActivity.this, "Fill date", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (Birthday_list_Activity.isedit) {
                        // Edits start from the record's stored image path and keep it unless a new
                        // crop is saved.
                        path = img;
                        // currentyeardate must run before remaining_day, because it fills
                        // sort_date, which remaining_day reads.
                        currentyeardate(birth_date.getText().toString());
                        remaining_day(sort_date);
                        // A non-null c_bit means a new crop was made on this screen. After a
                        // successful save the old file is deleted and the new path stored; if the
                        // save fails, the old path stays. Clearing c_bit keeps the same bitmap
                        // from being saved again later.
                        if (Circle_CropActivity.c_bit != null) {

                            boolean p = saveImage();
                            if (p) {
                                if (!path.matches("")) {
                                    File file = new File(path);
                                    file.delete();
                                }
                                path = finalpath;
                            }
                            Circle_CropActivity.c_bit = null;
                        }

                        // remd is passed back unchanged from the extras. On success the edit flag
                        // is cleared and the list reopened; on failure the screen stays with no
                        // message.
                        boolean isUpdated = myDb.updateData(id, path, birth_name.getText().toString(), birth_date.getText().toString(), remd, sort_date, elapse_day);
                        if (isUpdated) {
                            Birthday_list_Activity.isedit = false;
                            Intent intent = new Intent(this, Birthday_list_Activity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        // A new record starts with an empty path, meaning no photo, and a reminder
                        // value of "1".
                        path = "";
                        reminder_day = "1";
                        currentyeardate(birth_date.getText().toString());
                        remaining_day(sort_date);
                        if (Circle_CropActivity.c_bit != null) {

                            boolean p = saveImage();
                            if (p) {
                                path = finalpath;
                            }
                            Circle_CropActivity.c_bit = null;
                        }

                        // On success the list screen is opened and this one finished; on failure
                        // the screen stays with no message.
                        boolean isInserted = myDb.insertData(path, birth_name.getText().toString(), birth_date.getText().toString(), reminder_day, sort_date, elapse_day);
                        if (isInserted) {
                            Intent intent = new Intent(this, Birthday_list_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
                break;
        }
    }
    private void remaining_day(String sortdate) {
        Calendar cc = Calendar.getInstance();
        SimpleDateFormat dff = new SimpleDateFormat("dd-MM-yyyy");
        String current = dff.format(cc.getTime());
        Date date1 = stringtodate(sortdate);
        Date date2 = stringtodate(current);
        // Whole days from today to the next birthday: the millisecond difference divided by
        // 86,400,000 and rounded, as a summer-time change makes a day 23 or 25 hours long. Both
        // dates are parsed from dd-MM-yyyy, so both sit at midnight.
        // For example, today 07-05 and a birthday on 10-05 gives 3.
        elapse_day = (int) Math.round((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24.0));
    }

    /**
     * Keeps the "dd-MM-" prefix of the birth date and appends a year: the current year if that day
     * is today or still ahead, the next year if it has passed. With today 07-05, "15-03-" gets
     * next year and "20-08-" gets this year.
     */
    private void currentyeardate(String date) {
        Calendar cal = Calendar.getInstance();
        int currentyear = cal.get(Calendar.YEAR);
        int nextyear = currentyear + 1;
        // The first six characters are the day, month and both dashes only for two-digit day and
        // month, which the picker's dd-MM-yyyy format always gives.
        String temp = date.substring(0, 6);
        sort_date = temp + currentyear;

        Calendar cc = Calendar.getInstance();
        SimpleDateFormat dff = new SimpleDateFormat("dd-MM-yyyy");
        String current = dff.format(cc.getTime());
        Date date1 = stringtodate(sort_date);
        Date date2 = stringtodate(current);
        // A birthday that falls today keeps the current year, so remaining_day yields 0 rather
        // than a year's count.
        if (date1.compareTo(date2) > 0) {
            sort_date = temp + currentyear;
        } else if (date1.compareTo(date2) < 0) {
            sort_date = temp + nextyear;
        } else if (date1.compareTo(date2) == 0) {
            sort_date = temp + currentyear;
        }

    }

    String photo_send2;
    boolean photo_isImageEffectable = false;
    Uri photo_mImageUri;
    /**
     * Request codes that onActivityResult uses to tell the gallery result from the crop result.
     */
    private static final int PICK_IMAGE_GALLERY = 101;
    private static final int CROP_IMAGE_GALLERY = 102;
    /**
     * Holds the decoded and oriented picked image; set just before Circle_CropActivity is
     * launched.
     */
    public static Bitmap user_bitmap = null;
    public static String path_msg = null;
     /**
      * -1 stands for no orientation read; 1 and 2 select a flip, other values a rotation.
      */
     int orientation = -1;

    /**
     * Parses dd-MM-yyyy and returns null when parsing fails; callers use the result directly, so a
     * bad string leads to a NullPointerException there.
     */
    private Date stringtodate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Date date1 = null;
        try {
            date1 = sdf.parse(date);
            System.out.println(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A pick is decoded and oriented, then handed on to the crop screen; the crop result is
        // only displayed here and is written to disk on save.
        if (requestCode == PICK_IMAGE_GALLERY) {
            // the image's data is returned here when picked from the gallery
            if (imageReturnedIntent != null) {

                try {
                    Bitmap photo = null;

                    user_bitmap = decodeSelectedImage(imageReturnedIntent);

                    try {

                        // The orientation check needs a real file path from the media store; with
                        // none, orientation falls back to -1 and the bitmap is left as decoded.
                        if (getRealPathFromURI(imageReturnedIntent.getData()) != null) {
                            orientation = MyStarView.CheckOrientation(getRealPathFromURI(imageReturnedIntent.getData()));
                        } else {
                            orientation = -1;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    photo = decodeSelectedImage(imageReturnedIntent);
                    user_bitmap = photo;

                    // Orientation 1 and 2 call flip with its two flags swapped, and any other
                    // value except -1 is passed as the argument to rotate.
                    if (orientation == 1) {
                        user_bitmap = MyStarView.flip(user_bitmap, true, false);
                    } else if (orientation == 2) {
                        user_bitmap = MyStarView.flip(user_bitmap, false, true);
                    } else if (orientation != -1) {
                        user_bitmap = MyStarView.rotate(user_bitmap, orientation);

                    }
                    // An exception anywhere in this block is caught with nothing done, so the crop
                    // screen is simply not opened.
                    Intent photo_intent = new Intent(this, Circle_CropActivity.class);
                    startActivityForResult(photo_intent, CROP_IMAGE_GALLERY);

                } catch (Exception e) {
                }
            }

        } else if (requestCode == CROP_IMAGE_GALLERY) {
            // Runs whatever the result code is; a null c_bit clears the image view.
            circle_iv.setImageBitmap(Circle_CropActivity.c_bit);
        }
    }



    /**
     * Writes c_bit into the app files directory as <current millis>.jpg at JPEG quality 70.
     * Returns false on any exception, and callers only use finalpath when it returns true. Callers
     * check that c_bit is non-null first.
     */
    private boolean saveImage() {
        File imagesFolder = new File("" + getFilesDir().getAbsolutePath());

        if (!imagesFolder.exists())
            imagesFolder.mkdir();


        long time = System.currentTimeMillis();
        finalpath = getFilesDir().getAbsolutePath() + "/" + time + ".jpg";

        try {
            Bitmap myBitmap = Circle_CropActivity.c_bit;
            photo_mImageUri = Uri.parse(finalpath);
            photo_send2 = finalpath;
            photo_isImageEffectable = false;
            FileOutputStream fileOutputStream = new FileOutputStream(finalpath);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();


            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }


    ImageLoader imageloader;

    /**
     * Sets up the shared ImageLoader with memory and disc caching, and clears the target view
     * before each load so an old photo is not shown while the new one loads.
     */
    private void initImageLoader() {
        imageloader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)

                .defaultDisplayImageOptions(options).build();
        imageloader.init(config);
    }

    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (Birthday_list_Activity.isaddnew) {
                            Birthday_list_Activity.isaddnew = false;
                            Intent i = new Intent(AddBirthDetailActivity.this, Birthday_list_Activity.class);
                            startActivity(i);
                            finish();
                        } else if (Birthday_list_Activity.isedit) {
                            Birthday_list_Activity.isedit = false;
                            Intent i = new Intent(AddBirthDetailActivity.this, Birthday_list_Activity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(AddBirthDetailActivity.this, StartingActivity.class);
                            startActivity(i);
                            finish();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.cancel();
                        break;
                }
            }
        };
        String msg;
        if (Birthday_list_Activity.isedit)
            msg = "Do you want to go back without edit reminder?";
        else
            msg = "Do you want to go back without add reminder?";
        AlertDialog alertDialog = new AlertDialog.Builder(AddBirthDetailActivity.this)
                .setMessage(msg)
                .setPositiveButton("YES", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener)
                .show();
        // The message view and buttons are looked up after show(), since the dialog creates them
        // only once it is shown.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        Typeface face = Typeface.createFromAsset(AddBirthDetailActivity.this.getAssets(), "app_font.ttf");
        textView.setTextSize(18);
        btnNegative.setTextSize(16);
        btnPositive.setTextSize(16);
        textView.setTypeface(face);
        btnNegative.setTypeface(face, Typeface.BOLD);
        btnPositive.setTypeface(face, Typeface.BOLD);
        textView.setAllCaps(false);
        btnNegative.setAllCaps(false);
        btnPositive.setAllCaps(false);
        btnPositive.setTextColor(getResources().getColor(
                R.color.colorPrimary));
        btnNegative.setTextColor(getResources().getColor(
                R.color.colorPrimary));

    }

    /**
     * Decodes the picked image scaled down to about the screen size, then applies the rotation
     * from necessaryRotation if it is nonzero. Returns null when decoding fails.
     */
    private Bitmap decodeSelectedImage(Intent imageReturnedIntent) {
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        currentDisplay.getSize(size);

        int dw = size.x;
        int dh = size.y;
        Bitmap bmp = decodeBitmapStream(this, imageReturnedIntent, dw, dh);
        if (bmp != null) {
            try {
                Uri contentURI = imageReturnedIntent.getData();
                String path = getRealPathFromURI(contentURI);
                // fall back to the URI's own path when the media store has no file path
                if (path == null) {
                    path = contentURI.getPath();
                }
                if (path != null) {
                    int rotation = necessaryRotation(path);
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Looks up the file path of a media-store image. Returns null when the query gives no cursor;
     * an empty cursor makes getString throw, which callers catch.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    // Reads the EXIF orientation but always reports no rotation; orientation is handled after decoding.
    public static int necessaryRotation(String curPath) {
        try {
            new ExifInterface(curPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes pixels with
     * inSampleSize set from them. Returns null if either pass throws, for example when the stream
     * cannot be opened.
     */
    public static Bitmap decodeBitmapStream(Context c, Intent imageReturnedIntent, int dw, int dh) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        Bitmap scaleBmp = null;
        int targetW;
        int targetH;
        int scaleFactor = 1;
        InputStream in;

        try {
            Uri selectedImage = imageReturnedIntent.getData();
            in = c.getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(in, null, bmOptions);
            if (in != null) {
                in.close();
            }
            targetW = bmOptions.outWidth;
            targetH = bmOptions.outHeight;
            // Wide or square images larger than the display width shrink by the integer ratio:
            // 4000 px wide on a 1080 px display gives 3.
            if (targetW >= targetH && targetW > dw) {
                scaleFactor = targetW / dw;
            }
            // Tall images use the power of two nearest to height/display height on a log scale:
            // 6000 px on 1920 gives log base 0.5 of 0.32 ≈ 1.64, rounded to 2, so 4.
            if (targetH > targetW && targetH > dh) {
                scaleFactor = (int) Math.pow(2, Math.round(Math.log((double) dh / targetH) / Math.log(0.5)));
            }
        } catch (Exception e) {
            return null;
        }
        try {
            BitmapFactory.Options bmOptions_temp = new BitmapFactory.Options();
            bmOptions_temp.inSampleSize = scaleFactor;
            in = c.getContentResolver().openInputStream(imageReturnedIntent.getData());
            scaleBmp = BitmapFactory.decodeStream(in, null, bmOptions_temp);
            if (in != null) {
                in.close();
            }
        } catch (Exception e2) {
            return null;
        }
        return scaleBmp;
    }
    /**
     * The difference between the real and the usable display height; for example 2340 real and
     * 2214 usable gives 126. Returns 0 when there is no difference.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * One dp is densityDpi/160 pixels, so 230 dp at 420 dpi gives 230 × 2.625 = 603.75, which
     * callers cast to 603.
     */
    public float convertDpToPixel(float size) {
        DisplayMetrics displayMetrics = AddBirthDetailActivity.this.getResources().getDisplayMetrics();
        return size * (displayMetrics.densityDpi / 160f);
    }

    /**
     * Hiding the keyboard needs a window token, which is why a focused view, or a new placeholder
     * view when nothing has focus, is required.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
