/*
 * Follows the intent the splash actually starts, so the printout and picture show whichever screen
 * the launch flow currently routes to rather than a fixed class.
 */
package barc.birthremind.birthagecal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does, lets the splash's 3 s pass, prints the screen
 * that is showing with the texts of its views and writes a PNG of it to target/start-screen.png.
 * It asserts nothing: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advancing the main looper's clock by 3 s runs the splash's delayed step, which records
        // the next activity in the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // asSubclass throws ClassCastException if the class named by the intent is not an
        // Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        System.out.println("Showing: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);

        // Forces an exact 1080 by 1920 layout so the drawing fills the bitmap of the same size
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the canvas really rasterizes the views, so the PNG holds
        // actual pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first; Buttons and EditTexts count too because they extend
     * TextView, and isShown also checks that every ancestor is visible.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
