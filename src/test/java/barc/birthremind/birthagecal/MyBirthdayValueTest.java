/*
 * Checks that constructing MyBirthdayValue loads the rating values from the "SAVED_DATA"
 * preferences into its static getters, that the setters write them back there, and that Rnumber
 * draws only from 15 to 50.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBirthdayValueTest {

    @Test
    public void rateFlagsAreKeptInSavedDataAndThePromptNumberRunsFrom15To50() {
        Context app = RuntimeEnvironment.getApplication();
        new MyBirthdayValue(app);
        // On fresh preferences the constructor reads the defaults: 0 for later and false for both
        // flags.
        assertEquals(0, MyBirthdayValue.getLater());
        assertFalse(MyBirthdayValue.getInitRate());
        assertFalse(MyBirthdayValue.getRateFinish());

        MyBirthdayValue.setLater(3);
        MyBirthdayValue.setInitRate(true);
        MyBirthdayValue.setRateFinish(true);
        assertEquals(3, app.getSharedPreferences("SAVED_DATA", Context.MODE_PRIVATE).getInt("setLater", 0));
        // A second construction reloads from the preferences, so the values set above must survive
        // it.
        new MyBirthdayValue(app);
        assertEquals(3, MyBirthdayValue.getLater());
        assertTrue(MyBirthdayValue.getInitRate());
        assertTrue(MyBirthdayValue.getRateFinish());

        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 5000; i++) {
            int number = MyBirthdayValue.Rnumber();
            assertTrue(number >= 15 && number <= 50);
            seen.add(number);
        }
        // 5000 draws are expected to hit all 36 whole numbers from 15 to 50 (50 − 15 + 1), not
        // just stay inside the range.
        assertEquals(36, seen.size());
    }
}
