/*
 * Holds static, app-wide access to the "SAVED_DATA" preferences: a rating-prompt counter, two
 * rating flags and a random-number helper. The constructor must run before any static getter or
 * setter, because it is what sets Myprefs and Myeditor; until then, those calls hit null fields.
 */
package barc.birthremind.birthagecal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class MyBirthdayValue {
    public static Context context;
    public static SharedPreferences Myprefs;
    public static SharedPreferences.Editor Myeditor;
    public static String MY_PREFS_NAME = "SAVED_DATA";

    public MyBirthdayValue(Context ctx){
        MyBirthdayValue.context = ctx;
        Myprefs = ctx.getSharedPreferences(MY_PREFS_NAME,Context.MODE_PRIVATE);
        Myeditor = Myprefs.edit();
    }

    public static void setLater(int check) {
        Myeditor.putInt("setLater", check);
        // commit writes synchronously, so each setter blocks until the value is saved.
        Myeditor.commit();
    }

    public static int getLater() {
        // Returns 0 until setLater has stored a value.
        return Myprefs.getInt("setLater",0);
    }

    public static void setInitRate(boolean first) {
        Myeditor.putBoolean("setInitRate", first);
        Myeditor.commit();
    }

    public static boolean getInitRate() {
        return Myprefs.getBoolean("setInitRate",false);
    }

    public static int Rnumber(){
        Random rm = new Random();
        // nextInt(36) gives 0 to 35, so the result ranges from 15 to 50 inclusive.
        return rm.nextInt(36) + 15;
    }

    public static void setRateFinish(boolean finish) {
        Myeditor.putBoolean("setRateFinish", finish);
        Myeditor.commit();
    }

    public static boolean getRateFinish() {
        return Myprefs.getBoolean("setRateFinish",false);
    }
}
