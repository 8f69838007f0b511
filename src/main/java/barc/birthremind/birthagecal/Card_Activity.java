/*
 * Shows a two-column grid of card thumbnails that the user picks from to open
 * Editing_Card_Activity, with banner and interstitial ads around it. Thumbnails come from the
 * thumb folder of BirthdayAssetsData in the app's files directory. If that folder is missing,
 * unlockFile first copies the zip asset out, unzips it off the main thread, and then fills the
 * grid. Tapping a thumbnail stores its index in Card_Position, waits 1.5 seconds behind a dialog,
 * opens the editor and then shows the interstitial if one has loaded. The back action depends on
 * the "_from" extra.
 */
package barc.birthremind.birthagecal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.floatingbutton.ChatHeadService;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Card_Activity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView cardRecyclerView;
    /**
     * Absolute thumbnail paths in sorted order, replaced on each getCategoryImg call that finds
     * the folder; the adapter holds this same list.
     */
    ArrayList<String> cardImgList = new ArrayList<>();
    File[] cardImgFile;
    CardAdapter cardAdapter;
    ImageView card_back;
    /**
     * Index of the last tapped thumbnail in the sorted list, kept static so it is readable from
     * outside this activity; stays -1 until a tap.
     */
    public static int Card_Position = -1;
    /**
     * Caller tag from the "_from" extra that picks the back destination; "temp" falls through to a
     * plain finish.
     */
    String is_from="temp";
    /**
     * Null until a load succeeds, and cleared once the ad has been shown, so each loaded ad is
     * shown at most once; no reload follows in this class.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    private FrameLayout adContainerView;
    private AdManagerAdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_activity);
        // The interstitial starts loading here so it has the time before a tap, plus the
        // 1.5-second delay, to arrive.
        loadInterstitialAd();
        loadBannerAds();
        card_back = findViewById(R.id.card_back);
        card_back.setOnClickListener(this);

        cardRecyclerView = findViewById(R.id.cardRecyclerView);

        cardRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // A non-empty "_name" extra replaces the static contact name in ContactBirthday_Activity;
        // an empty one leaves the earlier value.
        Bundle bundle = getIntent().getExtras();
        String contactNamefromlocal = "";
        if (bundle != null) {
            contactNamefromlocal = bundle.getString("_name");
            is_from = bundle.getString("_from");
            if (!contactNamefromlocal.equalsIgnoreCase("")) {
                ContactBirthday_Activity.SelectedContactName = contactNamefromlocal;
            }
        }

        // The folder's presence is the only sign that extraction already happened, so an existing
        // folder skips straight to reading thumbnails.
        File unzipfileDir = new File(getFilesDir(), "/BirthdayAssetsData");
        if (!unzipfileDir.exists()) {
            unlockFile unlockfile = new unlockFile("BirthdayAssetsData.zip",
                    "BiRtHdAy16062021rEmInDeR",
                    "BirthdayAssetsData.zip");
            unlockfile.execute();
        } else {
            getCategoryImg("thumb");
        }

        // Brings back the floating head of ChatHeadService, which the interstitial callbacks hide
        // while an ad is on screen.
        if (ChatHeadService.chatheadImg != null) {
            ChatHeadService.chatheadImg.setVisibility(View.VISIBLE);
        }
    }

    String TAG = "adsLog";
    private void loadBannerAds() {
        MobileAds.initialize(this);

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(this.getString(R.string.ad_manager_banner));
        adContainerView.addView(adView);

        loadBanner();
    }

    private void loadBanner() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The adaptive size is offered first, with the standard banner size as a second accepted
        // size.
        adView.setAdSizes(adSize, AdSize.BANNER);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive banner;
     * for example, 1080 px at density 2.75 gives 392.7, cut down to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitialAd(){
        AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(this, this.getString(R.string.ad_manager_interstitial), adManagerAdRequest, new AdManagerInterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                mAdManagerInterstitialAd = interstitialAd;
                Log.i(TAG,"onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mAdManagerInterstitialAd = null;
            }
        });

    }

    /**
     * When nothing has loaded, this only logs, so the editor still opens with no ad.
     */
    private void showInterstitialAd(){
        if (mAdManagerInterstitialAd != null){
            mAdManagerInterstitialAd.show(Card_Activity.this);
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
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The floating head is hidden while the ad covers the screen and shown again
                    // when it is dismissed.
                    if (ChatHeadService.chatheadImg != null) {
                        ChatHeadService.chatheadImg.setVisibility(View.GONE);
                    }
                    mAdManagerInterstitialAd = null;
                    Log.d(TAG, "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Lists every file in the named folder under BirthdayAssetsData and shows it in a new adapter;
     * if the folder is missing, the grid and the list stay as they were.
     */
    public void getCategoryImg(final String catName) {
        String getPath = getFilesDir() + "/BirthdayAssetsData/" + catName;
        File directory = new File(getPath);

        if (directory.isDirectory()) {
            cardImgFile = directory.listFiles();
            cardImgList = new ArrayList<>();
            for (int j = 0; j < cardImgFile.length; j++) {
                cardImgList.add(cardImgFile[j].getAbsolutePath());

            }
            // Plain string order on the full paths, so "10.png" comes before "2.png" because '1'
            // sorts before '2'; Card_Position indexes this order.
            Collections.sort(cardImgList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
            cardAdapter = new CardAdapter(cardImgList);
            cardRecyclerView.setHasFixedSize(true);
            cardRecyclerView.setAdapter(cardAdapter);


        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.card_back) {
            onBackPressed();
        }
    }


    /**
     * Binds each path to a thumbnail via Glide and turns a tap into the delayed open of the
     * editor.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder>{

        ArrayList<String> card_List;

        public CardAdapter(ArrayList<String> card_List) {
            this.card_List = card_List;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catadapteritem,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder,final int i) {
            Glide.with(Card_Activity.this).load(card_List.get(i)).into(holder.catImage);
            holder.catlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is what gets stored.
                    Card_Position = i;

                    final ProgressDialog progressDialog = new ProgressDialog(Card_Activity.this);
                    progressDialog.setMessage("Showing ads...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The Handler is built on the main thread here, so the Runnable also runs
                    // there after 1500 ms; the dialog cannot be cancelled, which blocks further
                    // taps meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            startActivity(new Intent(Card_Activity.this, Editing_Card_Activity.class));

                            // Called after startActivity, so the ad opens over the editor that has
                            // just been launched.
                            showInterstitialAd();
                        }
                    }, 1500);

                }
            });
        }

        @Override
        public int getItemCount() {
            return card_List.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            ImageView catImage;
            LinearLayout catlayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                catImage = itemView.findViewById(R.id.catImage);
                catlayout = itemView.findViewById(R.id.catlayout);
            }
        }
    }

    /**
     * Runs the copy and unzip on a background thread under a non-cancelable dialog, then fills the
     * grid on the main thread.
     */
    public class unlockFile extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;
        String zip_assetzipfilename;
        String zip_password;
        String zip_outputfilename;
        /**
         * True only when unzipfile reached the end of a full extraction.
         */
        Boolean ischeck = false;

        unlockFile(String zipname, String zippassword, String zipoutputfilename) {
            zip_assetzipfilename = zipname;
            zip_password = zippassword;
            zip_outputfilename = zipoutputfilename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Card_Activity.this);
            pDialog.setMessage("Preparing Data...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ischeck = unzipfile(zip_assetzipfilename, zip_password,
                    zip_outputfilename);
            // A failed extraction leaves no folder, so the next launch unpacks again.
            if (!ischeck) {
                Editing_Card_Activity.removeDirectory(new File(getFilesDir(), "/BirthdayAssetsData"));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Runs whatever the extraction result was, back on the main thread, before the dialog
            // is dismissed. A screen closed meanwhile has nothing left to show it on.
            if (isDestroyed()) {
                return;
            }
            getCategoryImg("thumb");
            pDialog.dismiss();
        }

    }

    /**
     * Copies the named asset into the files directory, then unzips it there, applying the password
     * only when the archive reports encryption; returns false on any IOException or ZipException.
     */
    public boolean unzipfile(String z_assetzipfilename, final String z_password,
                             String z_outputfilename) {

        AssetManager assetManager = getAssets();

        try {

            File zfile = createFileFromInputStream(
                    assetManager.open(z_assetzipfilename), z_outputfilename);
            // null when the copy failed
            if (zfile == null) {
                return false;
            }
            try {
                ZipFile zipFile = new ZipFile(zfile);

                if (zipFile.isEncrypted()) {
                    // if a password is required
                    zipFile.setPassword(z_password.toCharArray());
                }

                // Extracts into the root of the files directory, the same parent that onCreate and
                // getCategoryImg look under for BirthdayAssetsData.
                zipFile.extractAll(getFilesDir() + "/");
                return true;

            } catch (ZipException e1) {
                Log.e("error", e1.getMessage());
                return false;
            }

        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return false;
        }
    }

    /**
     * Streams the asset into a file of the given name in the files directory, overwriting any
     * earlier copy; returns null on an IOException, which unzipfile turns into false.
     */
    private File createFileFromInputStream(InputStream inputStream,
                                           String zip_outputfilename) {

        try {
            File f = new File(getFilesDir() + "/" + zip_outputfilename);
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            // Copies in 1024-byte chunks until read returns 0 or -1; a 2500-byte asset takes reads
            // of 1024, 1024 and 452 bytes, then ends.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            return f;
        } catch (IOException e) {
            // Logging exception
            Log.e("error", e.getMessage());
        }

        return null;
    }

    /**
     * Callers tagged "birthdaylist" or "service" get their list or start screen opened again
     * before this one closes; any other tag just closes it.
     */
    @Override
    public void onBackPressed() {
        if(is_from.equalsIgnoreCase("birthdaylist"))
        {
            startActivity(new Intent(this, Birthday_list_Activity.class));
            finish();
        }
        else if(is_from.equalsIgnoreCase("service"))
        {
            startActivity(new Intent(this, StartingActivity.class));
            finish();
        }
        else {
            finish();
        }
    }
}
