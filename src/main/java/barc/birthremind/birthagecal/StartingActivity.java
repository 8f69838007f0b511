/*
 * Is the app's start screen, with one button per feature. onCreate marks that the screen has been
 * reached, wires the five buttons, and starts the floating shortcut service when overlays are
 * allowed. The contacts feature is gated on the READ_CONTACTS permission: it opens at once if
 * granted, or otherwise after the user grants it in the system dialog.
 */
package barc.birthremind.birthagecal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import barc.birthremind.birthagecal.floatingbutton.ChatHeadService;

/**
 * Start screen: one entry for each feature. The splash opens it after its delay, or at once once
 * this screen has been opened in the process.
 */
public class StartingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it stays true until the process ends; no code here sets it back to false.
     */
    public static boolean SplashScreenLock = false;
    /**
     * Request code that ties the permission answer back to the contacts button.
     */
    private static final int READ_CONTACTS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting_activity);
        SplashScreenLock = true;

        findViewById(R.id.start_addbirthday).setOnClickListener(this);
        findViewById(R.id.start_birthdaylist).setOnClickListener(this);
        findViewById(R.id.start_contactbirthday).setOnClickListener(this);
        findViewById(R.id.start_agecalculator).setOnClickListener(this);
        findViewById(R.id.start_privacy).setOnClickListener(this);

        // Before Android 6.0 there is no runtime overlay permission, so the service always starts.
        // On later versions it starts only once the user has allowed drawing over other apps,
        // because adding the overlay window would fail otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startService(new Intent(this, ChatHeadService.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_addbirthday:
                // Both flags are cleared so the form treats itself as opened from here; its back
                // path then returns to this screen rather than to the list.
                Birthday_list_Activity.isedit = false;
                Birthday_list_Activity.isaddnew = false;
                startActivity(new Intent(this, AddBirthDetailActivity.class));
                break;
            case R.id.start_birthdaylist:
                startActivity(new Intent(this, Birthday_list_Activity.class));
                break;
            case R.id.start_contactbirthday:
                // Reading contacts needs the runtime permission on Android 6.0 and later; when it
                // is missing, the screen only asks, and the answer arrives in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, ContactBirthday_Activity.class));
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST);
                }
                break;
            case R.id.start_agecalculator:
                startActivity(new Intent(this, Age_Calculator_Activity.class));
                break;
            case R.id.start_privacy:
                startActivity(new Intent(this, LoadPrivacy_Activity.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the request is cancelled, so the length check comes
        // before reading the first result. A denial simply leaves the user on this screen.
        if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ContactBirthday_Activity.class));
        }
    }
}
