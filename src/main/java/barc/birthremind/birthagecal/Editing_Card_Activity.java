/*
 * Shows one birthday card picked on an earlier screen and lets the user decorate it before saving
 * or sharing it as a JPEG. The card file and the per-card name position, color and font all come
 * from the index Card_Activity.Card_Position. That index selects a file from the sorted
 * app-private Frame folder and an entry in each of four resource arrays. About 300 ms after
 * loading, getCategoryImg sizes savelayout to the card and places a name sticker. More text
 * stickers come from a dialog, and image stickers come from the horizontal sticker list. The
 * static text_Artt is the one text sticker that the color slider, the font list and the edit
 * dialog all act on; creating or tapping a sticker makes it current. Save and share first hide
 * every handle, then draw savelayout into a bitmap on an AsyncTask thread.
 */
package barc.birthremind.birthagecal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.Sticker.ImageSticker;
import barc.birthremind.birthagecal.Text_sticker.ResizeTextView;
import barc.birthremind.birthagecal.floatingbutton.ChatHeadService;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A single click listener serves all toolbar buttons, the card area and both bottom panels;
 * onClick picks the action by view id.
 */
public class Editing_Card_Activity extends AppCompatActivity implements View.OnClickListener{

    ImageView ec_back,ec_save,ec_share,card_Img, addTextBtn, addStickerBtn, closestickerBtn, addtextdiBtn;
    RelativeLayout savelayout;
    /**
     * Absolute paths of the chosen category folder, sorted as strings; Card_Position indexes this
     * sorted order.
     */
    ArrayList<String> edit_cardImgList = new ArrayList<>();
    File[] edit_cardImgFile;
    /**
     * The current text sticker, reassigned whenever a sticker is created or tapped. Being static,
     * it is shared by every instance of this activity and is null until the first sticker is made.
     */
    public static TextSticker text_Artt;
    /**
     * Every text sticker created here, in creation order; textgenerate3 finds stickers in it by
     * view id. A sticker removed with its close button leaves the layout but stays in this list.
     */
    private ArrayList<TextSticker> text_sticker_list;
    /**
     * Starts at -1 so the first sticker gets id 0. These ids are set as view ids and used by
     * disableAllFocus and textgenerate3 to find stickers again.
     */
    private int text_counter = -1;
    LinearLayout bottom_textEditor,bottom_stickerLayout;
    ColorSlider hori_ColorSlider;
    public int[] ColorArray;
    RecyclerView Typeface_Recycler,sticker_RecyclerView;
    public ArrayList<Typeface> font_List = new ArrayList<>();
    FontS_Adapter fontS_Adapter;
    /**
     * Indexes into font_List and ColorArray. They start from the per-card defaults and afterwards
     * mirror the sticker that was last tapped or created.
     */
    int selected_Font = 0;
    int selected_Color = 0;
    /**
     * Text colors for font-list rows: select_color marks the row at selected_Font, and
     * unselect_color marks every other row.
     */
    int unselect_color,select_color;
    /**
     * Name-sticker margins for the current card, in pixels of a card that is 1080 px wide; the
     * delayed setup in getCategoryImg rescales them for other widths.
     */
    int Left_MarginPosition = 0,Top_MarginPosition = 0;
    /**
     * Resource arrays indexed by Card_Position, so each needs one entry for every card in the
     * Frame folder.
     */
    public int[]Left_MarginArray,Top_MarginArray;
    public int[]Font_PositionArray,Color_PositionArray;
    /**
     * Measured size of card_Img, read once the 300 ms delay in getCategoryImg has passed.
     */
    int img_width,img_height;
    /**
     * Set by a sticker's edit button so that TextStickerEdit fills in the current text and its
     * confirm button calls textgenerate3 instead of creating a sticker; cleared on confirm or
     * close.
     */
    boolean isTextEdit=false;
    Dialog textDialog;
    EditText EnterEditText;
    ArrayList<String> sticker_List=new ArrayList<>();
    /**
     * The image sticker whose handles are showing, or null; disableImageSticker and a sticker's
     * close callback reset it.
     */
    ImageSticker imageSticker;
    /**
     * Written by SaveBitmap on the worker thread and read by SaveImageAsync.onPostExecute on the
     * main thread.
     */
    String fname;

    /**
     * Timestamp part of the temporary share file name; ShareBitmap refreshes it and onRestart
     * deletes the file it names.
     */
    String camerafilename="123";

    String TAG = "adsLog";
    private AdManagerAdView adView;
    private FrameLayout adContainerView;


    /**
     * Initializes the Mobile Ads SDK, then creates the banner view with the unit id from
     * resources. The view is added to the container before loadBanner requests an ad.
     */
    private void loadBannerAds() {
        MobileAds.initialize(this);

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);
        loadBanner();

    }

    /**
     * Requests one banner, allowing either the adaptive size or the standard banner size.
     */
    private void loadBanner() {

        // Create an ad request
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        //adSize = adaptive banner
        AdSize adSize = getAdSize();
        adView.setAdSizes(adSize, AdSize.BANNER);

        // Start loading the ad now
        adView.loadAd(adRequest);
    }

    //Adaptive banner
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }






    /**
     * Order matters here: the resource arrays and font_List must be filled before getCategoryImg
     * runs, because its delayed task reads them to style the name sticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editing_card_activity);


        loadBannerAds();



        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        text_sticker_list = new ArrayList<>();
        ec_back = findViewById(R.id.ec_back);
        savelayout = findViewById(R.id.savelayout);
        card_Img = findViewById(R.id.card_Img);
        ec_share = findViewById(R.id.ec_share);
        ec_save = findViewById(R.id.ec_save);
        bottom_textEditor = findViewById(R.id.bottom_textEditor);
        bottom_stickerLayout = findViewById(R.id.bottom_stickerLayout);
        addTextBtn = findViewById(R.id.addTextBtn);
        addStickerBtn = findViewById(R.id.addStickerBtn);
        closestickerBtn = findViewById(R.id.closestickerBtn);

        hori_ColorSlider = findViewById(R.id.hori_ColorSlider);
        hori_ColorSlider.setListener(mListener);

        // The floating chat head is hidden while this screen is shown. onResume hides it again,
        // while onPause, onStop and the final back press show it.
        if (ChatHeadService.chatheadImg != null) {
            ChatHeadService.chatheadImg.setVisibility(View.GONE);
        }
        sticker_RecyclerView = findViewById(R.id.sticker_RecyclerView);

        // listFiles returns null when the folder is missing, hence the null check before copying
        // paths.
        File[] sticker = new File(getFilesDir() + "/BirthdayAssetsData/Sticker").listFiles();

        if (sticker != null) {
            for(int i=0;i<sticker.length;i++){
                sticker_List.add(sticker[i].getAbsolutePath());
            }
        }

        // The sticker adapter is attached only when at least one sticker file exists; otherwise
        // the list stays empty.
        if (sticker_List.size()>0){

            sticker_RecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            StickerImagesAdapter stickerImagesAdapter = new StickerImagesAdapter();
            sticker_RecyclerView.setAdapter(stickerImagesAdapter);
        }

        ec_back.setOnClickListener(this);
        ec_share.setOnClickListener(this);
        ec_save.setOnClickListener(this);
        savelayout.setOnClickListener(this);
        addTextBtn.setOnClickListener(this);
        addStickerBtn.setOnClickListener(this);
        closestickerBtn.setOnClickListener(this);
        bottom_textEditor.setOnClickListener(this);
        bottom_stickerLayout.setOnClickListener(this);

        unselect_color = Color.parseColor("#000000");
        select_color = Color.parseColor("#0a1c8c");


        // Colors indexed both by slider position and by each sticker's stored colorpos.
        ColorArray = getResources().getIntArray(R.array.colorcode);

        Left_MarginArray = getResources().getIntArray(R.array.X_ImagePosition);
        Top_MarginArray = getResources().getIntArray(R.array.Y_ImagePosition);
        Font_PositionArray = getResources().getIntArray(R.array.Font_Position);
        Color_PositionArray = getResources().getIntArray(R.array.Color_Position);

        // Card_Position must already be set by Card_Activity; it indexes all four arrays here and
        // the sorted image list in getCategoryImg.
        Left_MarginPosition = Left_MarginArray[Card_Activity.Card_Position];
        Top_MarginPosition = Top_MarginArray[Card_Activity.Card_Position];
        selected_Font = Font_PositionArray[Card_Activity.Card_Position];
        selected_Color = Color_PositionArray[Card_Activity.Card_Position];


        // The font folder must hold more files than the largest index in Font_PositionArray, since
        // textgeneratedefault and textgenerate2 read font_List by that index.
        File[] fontFiles = new File(getFilesDir() + "/BirthdayAssetsData/Font").listFiles();
        if (fontFiles != null) {
            for (int i = 0; i < fontFiles.length; i++) {
                Typeface face = Typeface.createFromFile(fontFiles[i].getAbsolutePath());
                font_List.add(face);
            }
        }
        Typeface_Recycler = findViewById(R.id.Typeface_Recycler);
        Typeface_Recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontS_Adapter = new FontS_Adapter(font_List);
        Typeface_Recycler.setAdapter(fontS_Adapter);

        // Loads the card and schedules the name-sticker setup.
        getCategoryImg("Frame");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ec_back:
                onBackPressed();
                break;
            case R.id.ec_save:

                // Handles are hidden before the capture so they are not drawn into the saved
                // image. The rendering and file write run in doInBackground. text_Artt is null
                // until the delayed setup has made the name sticker.
                if (text_Artt != null)
                    text_Artt.disableAll();
                disableAllFocus();
                disableImageSticker();
                new SaveImageAsync().execute();
                break;
            // Same sequence as save: hide every handle first, so none is drawn into the shared
            // image.
            case R.id.ec_share:

                if (text_Artt != null)
                    text_Artt.disableAll();
                disableAllFocus();
                disableImageSticker();
                new ShareImageAsync().execute();
                break;
            // A tap on the card area outside any sticker closes both panels and deselects every
            // sticker.
            case R.id.savelayout:
                bottom_stickerLayout.setVisibility(View.GONE);
                bottom_textEditor.setVisibility(View.GONE);
                disableImageSticker();
                disableAllFocus();
                break;
            // isTextEdit is false on this path, so confirming the dialog creates a new sticker
            // through textgenerate2.
            case R.id.addTextBtn:
                TextStickerEdit();
                break;
            case R.id.addStickerBtn:
                bottom_stickerLayout.setVisibility(View.VISIBLE);
                bottom_textEditor.setVisibility(View.GONE);
                break;
            case R.id.closestickerBtn:
                bottom_stickerLayout.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Broadcasts a media-scan request for the saved file so that gallery apps list it.
     */
    private static void refreshGallery(String absolutePath, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(absolutePath)));
        context.sendBroadcast(mediaScanIntent);
    }


    /**
     * Runs on the ShareImageAsync worker thread. It draws savelayout with its stickers, then
     * writes and shares the result.
     */
    private void ShareImageCreate() {
        Bitmap bitmap = getBitmapFromView(savelayout);
        ShareBitmap(bitmap);
    }

    /**
     * Runs on the SaveImageAsync worker thread and draws savelayout before writing it under
     * Pictures.
     */
    private void SaveImageCreate() {
        Bitmap bitmap = getBitmapFromView(savelayout);
        SaveBitmap(bitmap);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to Pictures/temp<millis>.jpg, then opens a chooser
     * with the file Uri and a promotional text. The file stays on disk until onRestart deletes it.
     */
    private void ShareBitmap(Bitmap bitmap) {

        // Updated before the write so that onRestart deletes the latest temporary file.
        camerafilename = String.valueOf(System.currentTimeMillis());
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "temp" + camerafilename + ".jpg");

        try {
            // A failure here is only logged; the stream opened below reports a real write failure
            // and returns before sharing.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // no file to share
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Happy Birthday\nTry this awesome application " +
                getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" +
                getPackageName());

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
        startActivity(Intent.createChooser(shareIntent, "Share Photo via"));

    }


    /**
     * Saves to <external storage>/Pictures/<app name>/Img_<millis>.jpg, creating the folder if
     * needed, at JPEG quality 90.
     */
    private void SaveBitmap(Bitmap bitmap) {
        String extStorage;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            extStorage = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_PICTURES;
        } else {
            extStorage = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_PICTURES;
        }
        File dir = new File(extStorage + "/" + getResources().getString(R.string.app_name));

        dir.mkdirs();
        File file = new File(dir.getAbsolutePath(), "Img_" + System.currentTimeMillis() + ".jpg");
        if (!dir.exists())
            dir.mkdirs();
        // fname is recorded before the write, and onPostExecute scans this path after the task.
        // A failed write clears it, so nothing is reported as saved.
        fname = file.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(fname);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            fname = null;
        }

    }


    /**
     * doInBackground draws and writes the card; onPostExecute runs on the main thread and reports
     * success only when fname survived the write.
     */
    class SaveImageAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            SaveImageCreate();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(final String result) {
            if (fname == null) {
                return;
            }
            Toast.makeText(Editing_Card_Activity.this, "Save", Toast.LENGTH_SHORT).show();
            Editing_Card_Activity.refreshGallery(fname, Editing_Card_Activity.this);
        }

    }

    /**
     * The chooser is started from doInBackground; onPostExecute only logs.
     */
    class ShareImageAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            ShareImageCreate();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("Tag", "File Share");
        }

    }

    /**
     * Makes an ARGB bitmap of the view's current size and paints the background, or white when
     * there is none. view.draw then paints the card image and every sticker on top. The view must
     * already be laid out, since a width or height of 0 makes createBitmap throw.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Does nothing when the folder is not a directory, and then no name sticker is created.
     * Otherwise it lists, sorts, loads the card at Card_Position with Glide, and schedules the
     * layout work.
     */
    public void getCategoryImg(String catName) {

        File directory = new File(getFilesDir() + "/BirthdayAssetsData/" + catName);
        if (directory.isDirectory()) {
            edit_cardImgFile = directory.listFiles();
            edit_cardImgList = new ArrayList<>();
            for (int i = 0; i < edit_cardImgFile.length; i++) {
                edit_cardImgList.add(edit_cardImgFile[i].getAbsolutePath());
            }
            // Plain string order, so "card10.png" sorts before "card2.png"; the resource arrays
            // must follow the same order.
            Collections.sort(edit_cardImgList, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

            Glide.with(Editing_Card_Activity.this).
                    load(edit_cardImgList.get(Card_Activity.Card_Position)).
                    into(card_Img);

            // The 300 ms delay lets card_Img be laid out before its width and height are read.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    img_width = card_Img.getWidth();
                    img_height = card_Img.getHeight();
                    // savelayout takes the exact card size and is centered, so the saved bitmap
                    // covers the card and nothing around it.
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams
                            (img_width, img_height);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    savelayout.setLayoutParams(relativeParams);
                    savelayout.requestLayout();

                    // With an empty contact name, the sticker is still made and becomes text_Artt,
                    // but it is not added to the layout.
                    textgeneratedefault(ContactBirthday_Activity.SelectedContactName);
                    // At a width of exactly 1080 px the stored margins are used as they are;
                    // otherwise both are scaled. For example, width 720 and left 540 give
                    // 720*540/1080 = 360, and height 900 and top 270 give 900*270/1080 = 225.
                    if (img_width == 1080) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text_Artt.getLayoutParams();
                        lp.leftMargin = Left_MarginPosition;
                        lp.topMargin = Top_MarginPosition;
                        text_Artt.setLayoutParams(lp);
                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text_Artt.getLayoutParams();
                        lp.leftMargin = (img_width * Left_MarginPosition) / 1080;
                        lp.topMargin = (img_height * Top_MarginPosition) / 1080;
                        text_Artt.setLayoutParams(lp);
                    }
                }
            }, 300L);

        }

    }

    /**
     * Builds the name sticker with tag and num 0. ACTION_DOWN reads that 0 from the text view's
     * tag and keeps the remove button hidden, so this sticker cannot be deleted. Its starting box
     * is 650 by 250 px.
     */
    private void textgeneratedefault(String text) {
        TextSticker text_sticker = new TextSticker(this);
        text_Artt = text_sticker;
        text_counter++;
        text_Artt.setColorText(-1);
        text_Artt.setId(text_counter);
        text_Artt.setTag(0);
        text_Artt.setnum(0);
        text_Artt.setstring("Double Tap To Enter Text");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(650, 250);
        text_Artt.setLayoutParams(lp);

        // Only a non-empty name is placed, using the per-card color and font; the font list is
        // scrolled so the chosen font is visible.
        if (!text.equalsIgnoreCase("")) {
            if (!text.equals("")) {
                text_Artt.setstring(text);
                text_Artt.setColorText(ColorArray[selected_Color]);
                text_Artt.setColorposition(selected_Color);
                text_Artt.textViewArt.setTypeface(font_List.get(selected_Font));
                text_Artt.setfontstyleposition(selected_Font);
                Typeface_Recycler.scrollToPosition(selected_Font);
            }

            savelayout.addView(text_Artt);
            text_sticker_list.add(text_Artt);
            // Run after addView, so the new sticker starts with its handles hidden as well.
            disableAllFocus();

            // ACTION_DOWN on the text calls performClick, which lands here. The sticker becomes
            // current and moves to the front, the text panel opens, and the slider and font list
            // are set to the sticker's stored positions.
            text_Artt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_Artt = text_sticker;
                    text_Artt.bringToFront();
                    bottom_textEditor.setVisibility(View.VISIBLE);
                    disableImageSticker();
                    disableAllFocus();
                    selected_Color = text_Artt.getColorposition();
                    selected_Font = text_Artt.getfontstyleposition();
                    hori_ColorSlider.setSelection(selected_Color );
                    fontS_Adapter.notifyDataSetChanged();
                    Typeface_Recycler.scrollToPosition(selected_Font);
                }
            });


        }
    }

    /**
     * Hides handles on every TextSticker child of savelayout and hides the keyboard once for each
     * one found. Each sticker is looked up again by its view id, which comes from text_counter.
     */
    public void disableAllFocus(){
        int childCount = savelayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View thisChild = savelayout.getChildAt(i);
            if (thisChild instanceof TextSticker) {
                TextSticker textSticker = findViewById(thisChild.getId());
                textSticker.disableAll();
                hideKeyboard(this);
            }
        }
    }

    /**
     * Every exception is swallowed. This includes the NullPointerException raised when no view has
     * focus, so calling this without a focused view is harmless.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }


    /**
     * Applies the slider color to the current sticker and stores its position, so a later tap
     * restores the slider; text_Artt must be non-null when the slider is used.
     */
    ColorSlider.OnColorSelectedListener mListener = new ColorSlider.OnColorSelectedListener() {
        @Override
        public void onColorChanged(int position, int color) {
            text_Artt.setColorText(ColorArray[position]);
            text_Artt.setColorposition(position);
            hori_ColorSlider.setSelection(position);
        }
    };



    /**
     * Shows each font as a sample row and highlights the row at selected_Font. A tap sets that
     * font on the current sticker.
     */
    class FontS_Adapter extends RecyclerView.Adapter<FontS_Adapter.MyViewHolder> {
        ArrayList<Typeface> fontList;
        public FontS_Adapter(ArrayList<Typeface> fontList) {
            this.fontList=fontList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fontadapterlayout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            if (selected_Font == position) {
                holder.stickerfont.setTextColor(select_color);
            }else {
                holder.stickerfont.setTextColor(unselect_color);
            }
            // fontList in the click handler is the same list as font_List, since onCreate passes
            // font_List to the constructor.
            holder.stickerfont.setTypeface(font_List.get(position));

            holder.stickerparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time; notifyDataSetChanged rebinds every row,
                    // which moves the highlight and refreshes the captured positions.
                    selected_Font = position ;
                    text_Artt.setfontstyleposition(position);
                    text_Artt.textViewArt.setTypeface(fontList.get(position));
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return font_List.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView stickerfont;
            public LinearLayout stickerparent;

            public MyViewHolder(View view) {
                super(view);
                stickerfont = view.findViewById(R.id.stickerfont);
                stickerparent = view.findViewById(R.id.stickerparent);
            }
        }
    }

    /**
     * A movable text box built from the text_art layout: a ResizeTextView plus handles for remove,
     * rotate, scale, round and edit. Dragging the text moves the box through its left and top
     * margins. The scale handle grows it evenly around its center, and the rotate handle turns it
     * around its center.
     */
    public class TextSticker extends RelativeLayout{

        private Context mActivity;
        private Button mButtonRemove,mButtonRotate,mButtonScale,mButtonRound,mButtonEdit;
        public ResizeTextView textViewArt;
        
        private RelativeLayout mRelativeLayoutBackground;
        private RelativeLayout mRelativeLayoutGroup;
        /**
         * mBaseX and mBaseY are shared by three handlers with different meanings: the
         * finger-to-margin offset when dragging, the touch start when scaling, and the start
         * vector from the pivot when rotating.
         */
        private int mBaseX, mBaseY,mBaseWidth,mBaseHeight,pivy,pivx,tag;
        private float mMarginLeft, mMarginTop,startDegree;
        private boolean isFree = false;
        private float textStrokeWidth = 1.0f;
        private int textColor =  0xFF000000;
        private int textShadowColor = 0;
        private int textStrokeColor = 0;
        private int textShadowXoffset = 5, textShadowYoffset = 5;
        /**
         * Indexes into font_List and ColorArray, kept so that a tap can restore the slider and
         * font list.
         */
        public int fontpos, colorpos;
        /**
         * Gradient colors passed to setGradient; setColorText resets them to 0 before effects are
         * applied again.
         */
        private int color1 = 0, color2 = 0, color3 = 0;
        private OnCloseListener mOnCloseListener;
        
        public LayoutInflater mInflater;
        
        public TextSticker(Context context) {
            super(context);
            mActivity = context;
            mRelativeLayoutGroup = this;
            mBaseX = 0;
            mBaseY = 0;
            pivx = 0;
            pivy = 0;
            mInflater = (LayoutInflater) mActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.text_art, this, true);

            mRelativeLayoutGroup.setLayoutParams(new RelativeLayout.LayoutParams(320, 160));
            textViewArt = findViewById(R.id.textviewart);
            textViewArt.setText("Double Tap To Enter Text");
            textViewArt.setTextColor(textColor);
            textViewArt.setGravity(Gravity.CENTER);
            textViewArt.setEnableSizeCache(true);
            textViewArt.setTextSize(900);
            mButtonRemove = findViewById(R.id.close);
            mButtonRotate = findViewById(R.id.rotate);
            mButtonScale = findViewById(R.id.zoom);
            mButtonRound = findViewById(R.id.outring);
            mButtonEdit = findViewById(R.id.edit_text);

            textViewArt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });

            // Any touch on the text first deselects image stickers. While the text view has focus,
            // the touch is passed on unhandled.
            textViewArt.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (imageSticker != null){
                        disableImageSticker();
                    }

                    if (isFree)
                        return isFree;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
                    if (textViewArt.isFocused())
                        return false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mRelativeLayoutGroup.performClick();
                            // The cast needs a non-null Integer tag, which textgeneratedefault and
                            // textgenerate2 both set through setnum.
                            tag=(int) textViewArt.getTag();
                            if (tag == 0) {
                                mButtonRemove.setVisibility(View.GONE);
                            } else {
                                mButtonRemove.setVisibility(View.VISIBLE);
                            }
                            mButtonRotate.setVisibility(View.VISIBLE);
                            mButtonScale.setVisibility(View.VISIBLE);
                            mButtonRound.setVisibility(View.VISIBLE);
                            mButtonEdit.setVisibility(View.VISIBLE);

                            // Stores the offset between the finger and the margins. For example,
                            // rawX 500 with leftMargin 120 gives mBaseX 380, so a move to rawX 560
                            // sets leftMargin to 180.
                            mBaseX = (int) (event.getRawX() - params.leftMargin);
                            mBaseY = (int) (event.getRawY() - params.topMargin);
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            
                            mRelativeLayoutBackground = (RelativeLayout) getParent();
                            
                            // At least a third of the box stays inside the parent. For a box 650
                            // wide in a 1080 parent, the left margin must lie between -433 and
                            // 864; a move outside that range leaves the margin unchanged.
                            if (x - mBaseX > -((mRelativeLayoutGroup.getWidth() * 2) / 3) && x - mBaseX < mRelativeLayoutBackground.getWidth() - mRelativeLayoutGroup.getWidth() / 3){
                                params.leftMargin = x - mBaseX;
                            }
                            if (y - mBaseY > -((mRelativeLayoutGroup.getHeight() * 2) / 3) && y - mBaseY < mRelativeLayoutBackground.getHeight() - mRelativeLayoutGroup.getHeight() / 3){
                                params.topMargin = y - mBaseY;
                            }

                            // The large negative right and bottom margins keep RelativeLayout from
                            // shrinking the box as it nears the right or bottom edge.
                            params.rightMargin = -1000;
                            params.bottomMargin = -1000;
                            mRelativeLayoutGroup.setLayoutParams(params);
                            break;
                    }
                    mRelativeLayoutGroup.invalidate();
                    // Every touch also goes to the gesture detector, which handles the double tap;
                    // its result is returned.
                    return gestureDetector.onTouchEvent(event);
                }

                final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {

                    // A double tap clears any of the four placeholder strings so the user starts
                    // from empty text; any other text is left unchanged.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        textViewArt.setFocusable(false);
                        textViewArt.setFocusableInTouchMode(false);
                        textViewArt.setClickable(true);
                        textViewArt.setSelected(true);
                        textViewArt.setCursorVisible(false);

                        if (textViewArt.getText().toString().equals("Double Tap To Enter His Name")) {
                            textViewArt.setText("");
                        } else if (textViewArt.getText().toString().equals("Double Tap To Enter Text")) {
                            textViewArt.setText("");
                        } else if (textViewArt.getText().toString().equals("Double Tap To Enter Her Name")) {
                            textViewArt.setText("");
                        } else if (textViewArt.getText().toString().equals("Double Tap To Enter Name")) {
                            textViewArt.setText("");
                        }
                        return false;
                    }
                });
            });

            // The box center stays fixed while scaling: both sides grow by the projected drag, and
            // the margin shifts back by the same amount. For example, with no rotation, base width
            // 650 and a 50 px drag to the right give angle 0 and nx 50, so the width becomes 750
            // and the left margin drops by 50. A side changes only while its new size stays above
            // 150 px.
            mButtonScale.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isFree)
                        return isFree;
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int[] location = new int[2];
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mBaseX = x;
                            mBaseY = y;
                            mBaseWidth = mRelativeLayoutGroup.getWidth();
                            mBaseHeight = mRelativeLayoutGroup.getHeight();
                            mRelativeLayoutGroup.getLocationOnScreen(location);
                            mMarginLeft = param.leftMargin;
                            mMarginTop = param.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            mRelativeLayoutGroup.performLongClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            mRelativeLayoutGroup.performLongClick();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The angle is brought into the range 0 to 360 before the box rotation
                            // is subtracted.
                            float angleDiff = (float) Math.toDegrees(Math.atan2(y - mBaseY, x - mBaseX));
                            if (angleDiff < 0) {
                                angleDiff += 360;
                            }
                            int diffx = x - mBaseX;
                            int diffy = y - mBaseY;
                            // Both offsets are the drag's length projected on the box's turned axes
                            int nx = (int) (Math.sqrt((diffx * diffx) + (diffy * diffy)) * Math.cos(Math.toRadians(angleDiff - mRelativeLayoutGroup.getRotation())));
                            int ny = (int) (Math.sqrt((diffx * diffx) + (diffy * diffy)) * Math.sin(Math.toRadians(angleDiff - mRelativeLayoutGroup.getRotation())));


                            int newWidth = mBaseWidth + 2 * nx;
                            int newHeight = mBaseHeight + 2 * ny;
                            if (newWidth > 150) {
                                param.width = newWidth;
                                param.leftMargin = (int) (mMarginLeft - nx);
                            }
                            if (newHeight > 150) {
                                param.height = newHeight;
                                param.topMargin = (int) (mMarginTop - ny);
                            }
                            mRelativeLayoutGroup.setLayoutParams(param);
                            mRelativeLayoutGroup.invalidate();
                            break;
                    }
                    mRelativeLayoutGroup.invalidate();
                    textViewArt.reAdjust();
                    textViewArt.invalidate();
                    invalidate();
                    return true;
                }
            });
            // Coordinates are taken relative to the parent, and the pivot is the box center worked
            // out from the margins. y is measured upward, so atan2 uses the usual math
            // orientation, and start angle minus current angle gives a clockwise screen turn. For
            // example, a start vector of (100, 0) gives 0°, and a finger directly below the pivot
            // gives -90°, so the box turns 90° clockwise.
            mButtonRotate.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isFree)
                        return isFree;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
                    mRelativeLayoutBackground = (RelativeLayout) getParent();
                    int[] location = new int[2];
                    mRelativeLayoutBackground.getLocationOnScreen(location);
                    int x = (int) event.getRawX() - location[0];
                    int y = (int) event.getRawY() - location[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startDegree = mRelativeLayoutGroup.getRotation();
                            pivx = layoutParams.leftMargin + getWidth() / 2;
                            pivy = layoutParams.topMargin + getHeight() / 2;
                            mBaseX = x - pivx;
                            mBaseY = pivy - y;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int cpy = pivy - y;
                            int cpx = x - pivx;
                            double ab = Math.atan2(mBaseY, mBaseX);
                            double ac = Math.atan2(cpy, cpx);
                            ab = Math.toDegrees(ab);
                            ac = Math.toDegrees(ac);
                            int angleDiff = (int) (ab - ac);
                            mRelativeLayoutGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            // The modulo keeps the stored rotation between -360 and 360 degrees.
                            mRelativeLayoutGroup.setRotation((startDegree + angleDiff) % 360);
                            break;
                    }
                    mRelativeLayoutGroup.invalidate();
                    textViewArt.invalidate();
                    textViewArt.reAdjust();
                    return true;
                }
            });
            // Calls the close listener when one is set, clicks the parent, then detaches the box.
            // With savelayout as the parent, that click closes both panels and deselects
            // everything.
            mButtonRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFree) {
                        return;
                    }
                    if (mOnCloseListener != null) {
                        mOnCloseListener.close();
                    }

                    mRelativeLayoutBackground = (RelativeLayout) getParent();
                    mRelativeLayoutBackground.performClick();
                    mRelativeLayoutBackground.removeView(mRelativeLayoutGroup);
                }
            });
            // This button shows only after ACTION_DOWN on this sticker's text, which made it
            // text_Artt through performClick, so the dialog edits this sticker.
            mButtonEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFree) {
                        return;
                    }
                    isTextEdit=true;
                    TextStickerEdit();
                }
            });
        }
        
        public void setstring(String str){
            textViewArt.setText(str);
        }

        public String getstring() {
            return textViewArt.getText().toString();
        }

        public int getCurrentTextColor() {
            return textViewArt.getCurrentTextColor();
        }

        /**
         * Remove is set to GONE and the other handles to INVISIBLE, so those keep their layout
         * space. The text view also loses focus and selection.
         */
        public void disableAll() {
            mButtonRemove.setVisibility(View.GONE);
            mButtonRotate.setVisibility(View.INVISIBLE);
            mButtonScale.setVisibility(View.INVISIBLE);
            mButtonRound.setVisibility(View.INVISIBLE);
            mButtonEdit.setVisibility(View.INVISIBLE);

            textViewArt.setFocusable(false);
            textViewArt.setFocusableInTouchMode(false);
            textViewArt.setClickable(false);
            textViewArt.setSelected(false);
            textViewArt.setCursorVisible(false);
        }

        /**
         * Resetting the gradient colors and calling settextEffects before setTextColor means a
         * plain color replaces any gradient left from before.
         */
        public void setColorText(int color) {
            textColor = color;
            color1 = 0;
            color2 = 0;
            color3 = 0;
            settextEffects();
            textViewArt.setTextColor(textColor);
        }

        /**
         * Stores num as the text view's tag; ACTION_DOWN keeps the remove button hidden for 0.
         */
        public void setnum(int num) {
            textViewArt.setTag(num);
        }

        public void setfontstyleposition(int fontstylepos) {
            fontpos = fontstylepos;
        }

        public int getfontstyleposition() {
            return fontpos;
        }

        public void setColorposition(int colorposition) {
            colorpos = colorposition;
        }

        public int getColorposition() {
            return colorpos;
        }


        /**
         * A shadow is added only when textShadowColor is non-zero, and it stays 0 in this class,
         * so shadows are cleared. The stroke settings are always applied again.
         */
        public void settextEffects() {
            textViewArt.setGradient(color1, color2, color3);
            if (textShadowColor != 0)
                textViewArt.addOuterShadow(10, textShadowXoffset, textShadowYoffset, textShadowColor);
            else
                textViewArt.clearOuterShadows();
            textViewArt.setOuterStroke(textStrokeWidth, textStrokeColor);
            mRelativeLayoutGroup.invalidate();
            textViewArt.invalidate();
            textViewArt.reAdjust();
            invalidate();
        }
    }

    interface OnCloseListener {
        void close();
    }


    /**
     * Builds a fresh dialog on each call. It cannot be cancelled, so it closes only through its
     * two buttons, and the keyboard is shown with the input focused. In edit mode, the field gets
     * the current sticker's text with the cursor at the end.
     */
    private void TextStickerEdit() {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCancelable(false);
        textDialog.setContentView(R.layout.addtext_display);
        addtextdiBtn = textDialog.findViewById(R.id.addtextdiBtn);
        EnterEditText = textDialog.findViewById(R.id.EnterEditText);
        EnterEditText.requestFocus();
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView ar_close = textDialog.findViewById(R.id.dicloseBtn);

        if(isTextEdit){
            EnterEditText.setText(text_Artt.getstring());
            EnterEditText.setSelection(text_Artt.getstring().length());
        }

        addtextdiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; the dialog then stays open with a toast.
                if (!EnterEditText.getText().toString().equalsIgnoreCase("")){
                    textDialog.dismiss();
                    if(!isTextEdit){
                        textgenerate2(EnterEditText.getText().toString());
                    }else {
                        isTextEdit=false;
                        textgenerate3(EnterEditText.getText().toString());
                    }

                }else {
                    Toast.makeText(Editing_Card_Activity.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTextEdit=false;
                textDialog.dismiss();
            }
        });
        // Dims the screen behind the dialog by half.
        WindowManager.LayoutParams wlmp = textDialog.getWindow().getAttributes();
        wlmp.dimAmount = 0.5f;

        textDialog.getWindow().setAttributes(wlmp);
        textDialog.show();

    }

    /**
     * Adds a user sticker with tag and num 1, so its remove button shows. It resets selected_Color
     * and selected_Font to 0 and uses those, so font_List must not be empty.
     */
    public void textgenerate2(String text) {

        TextSticker text_sticker = new TextSticker(this);
        text_Artt = text_sticker;
        text_counter++;
        text_sticker.setColorText(-1);
        text_sticker.setId(text_counter);
        text_sticker.setTag(1);
        text_sticker.setnum(1);
        text_sticker.setstring("Double Tap To Enter Text");
        if (!text.equalsIgnoreCase("")) {
            if (!text.equals("")) {
                text_sticker.setstring(text);
                selected_Color=0;
                selected_Font=0;
                text_sticker.setColorText(ColorArray[0]);
                text_sticker.setColorposition(selected_Color);
                text_sticker.setfontstyleposition(selected_Font);
                text_sticker.textViewArt.setTypeface(font_List.get(selected_Font));
            }
            disableAllFocus();
            savelayout.addView(text_sticker);
            text_sticker_list.add(text_sticker);

            text_sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_Artt = text_sticker;
                    text_Artt.bringToFront();
                    disableImageSticker();
                    bottom_textEditor.setVisibility(View.VISIBLE);
                    disableAllFocus();
                    selected_Color = text_Artt.getColorposition();
                    selected_Font = text_Artt.getfontstyleposition();
                    hori_ColorSlider.setSelection(selected_Color );
                    fontS_Adapter.notifyDataSetChanged();
                    Typeface_Recycler.scrollToPosition(selected_Font);
                }
            });

        }

    }

    /**
     * Finds the sticker whose id matches text_Artt in text_sticker_list and sets its new text. It
     * then applies the stored color and font again, so the sticker keeps its look after the edit.
     */
    public void textgenerate3(String text) {
        int id = text_Artt.getId();
        for (int i = 0; i <= text_sticker_list.size(); i++) {

            if (id == text_sticker_list.get(i).getId()) {
                text_Artt = text_sticker_list.get(i);
                text_Artt.setstring(text);
                text_Artt.setColorposition(text_Artt.getColorposition());
                text_Artt.setColorText(ColorArray[text_Artt.getColorposition()]);
                text_Artt.setfontstyleposition(text_Artt.getfontstyleposition());
                text_Artt.textViewArt.setTypeface(font_List.get(text_Artt.getfontstyleposition()));

                isTextEdit=false;
                break;
            }
        }

    }


    /**
     * Loads thumbnails with Glide. A tap decodes the full file after 200 ms and adds it to the
     * card as a new image sticker.
     */
    class StickerImagesAdapter extends RecyclerView.Adapter<StickerImagesAdapter.MyViewHolder> {
        public StickerImagesAdapter() {
        }
        @Override
        public StickerImagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_adapterlayout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(StickerImagesAdapter.MyViewHolder holder, int position) {
            try {
                Glide.with(Editing_Card_Activity.this).load(sticker_List.get(position)).into(holder.stickerimage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.stickerimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // decodeFile returns null for an unreadable file, and that null is
                            // passed on to AddStickerView.
                            Bitmap bitmap = BitmapFactory.decodeFile(sticker_List.get(position));
                            AddStickerView(bitmap);
                            notifyDataSetChanged();
                        }
                    }, 200L);
                }
            });
        }

        @Override
        public int getItemCount() {
            return sticker_List.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView stickerimage;
            public LinearLayout stickerparent;

            public MyViewHolder(View view) {
                super(view);
                stickerimage = view.findViewById(R.id.stickerimage);
                stickerparent = view.findViewById(R.id.stickerparent);
            }
        }
    }

    /**
     * The new sticker becomes the current imageSticker, is drawn above other children and shows
     * its handles.
     */
    private void AddStickerView(Bitmap bitmap) {
        imageSticker = new ImageSticker(this, onImageSticker());
        imageSticker.setImageBitmap(bitmap);
        savelayout.addView(imageSticker);
        imageSticker.bringToFront();
        imageSticker.showAll();
    }


    /**
     * Touching an image sticker hides handles on all others and on text stickers, then makes it
     * current and brings it to the front. Closing one removes it and clears the current reference.
     */
    private ImageSticker.OnImageSticker onImageSticker() {
        return new ImageSticker.OnImageSticker() {

            @Override
            public void onTouch(ImageSticker sticker) {
                disableImageSticker();

                if (text_Artt != null) {
                    disableAllFocus();
                }
                imageSticker = sticker;
                imageSticker.showAll();

                imageSticker.bringToFront();

            }

            @Override
            public void onClose(ImageSticker sticker) {
                savelayout.removeView(sticker);
                imageSticker = null;
            }
        };

    }

    /**
     * Casts each child to ImageSticker; the card image and text stickers fail the cast, and that
     * exception is caught and logged. Afterwards no image sticker is current.
     */
    private void disableImageSticker() {
        for (int i = 0; i < savelayout.getChildCount(); i++){
            try {
                ImageSticker imageSticker = (ImageSticker)savelayout.getChildAt(i);
                imageSticker.hideAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageSticker = null;
    }


    /**
     * Deletes depth-first and returns only the result of deleting dir itself. A missing dir
     * returns false from delete, and a null listing returns true without deleting anything.
     */
    public static boolean removeDirectory(File dir) {

        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    removeDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return dir.delete();
    }


    /**
     * Back closes the text panel first, then the sticker panel; only when both are closed does it
     * show the chat head again and finish.
     */
    @Override
    public void onBackPressed() {
        if (bottom_textEditor.getVisibility()==View.VISIBLE){
            bottom_textEditor.setVisibility(View.GONE);
            disableAllFocus();
        }else if (bottom_stickerLayout.getVisibility()==View.VISIBLE){
            bottom_stickerLayout.setVisibility(View.GONE);
            disableImageSticker();
        }else {
            if (ChatHeadService.chatheadImg != null) {
                ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);
            }
            finish();

        }
    }
    /**
     * Deletes the temporary share file named by the latest camerafilename when the activity is
     * restarted after being stopped.
     */
    @Override
    protected void onRestart() {
        File ff = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "temp" + camerafilename + ".jpg");

        if (ff.exists()){
            ff.delete();
        }
        super.onRestart();
    }

    /**
     * Shows the chat head whenever this screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        if (ChatHeadService.chatheadImg != null) {
            ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (ChatHeadService.chatheadImg != null) {
            ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    /**
     * Hides the chat head again each time the screen returns.
     */
    @Override
    protected void onResume() {
        if (ChatHeadService.chatheadImg != null) {
            ChatHeadService.chatheadImg.setVisibility(View.GONE);
        }

        super.onResume();
    }
}
