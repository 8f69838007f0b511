package barc.birthremind.birthagecal.floatingbutton;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import barc.birthremind.birthagecal.R;
import barc.birthremind.birthagecal.StartingActivity;

/**
 * The floating shortcut button: while the service runs, one image floats over other apps and a
 * tap on it opens the start screen. Screens hide chatheadImg under full-screen ads and in the card
 * editor; it is null while the service is not running.
 */
public class ChatHeadService extends Service {

    public static ImageView chatheadImg;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatheadImg = new ImageView(this);
        chatheadImg.setImageResource(R.mipmap.icon);
        chatheadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatHeadService.this, StartingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = size * 2;
        windowManager.addView(chatheadImg, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatheadImg != null) {
            windowManager.removeView(chatheadImg);
            chatheadImg = null;
        }
    }
}
