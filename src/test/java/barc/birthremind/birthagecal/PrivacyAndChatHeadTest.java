/*
 * Checks, under Robolectric, two features reached from the start screen. The privacy entry opens a
 * page that loads a bundled HTML asset and closes through either its own back button or the system
 * back. The floating head service starts only when overlay drawing is allowed, adds its view to
 * the window manager, opens the start screen when tapped, hides while the card editor is open and
 * is removed on destroy. The service and the test share the static ChatHeadService.chatheadImg, so
 * tearDown clears it.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.floatingbutton.ChatHeadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndChatHeadTest {

    @After
    public void tearDown() {
        // The field is static and outlives a test in the same JVM, so clearing it keeps a head
        // view from one test out of the next.
        ChatHeadService.chatheadImg = null;
    }

    @Test
    public void privacyEntryOpensThePolicyPageAndBothBacksCloseIt() throws Exception {
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        start.findViewById(R.id.start_privacy).performClick();
        // The click only records the intent; the page is then built from that same intent, so it
        // sees whatever extras the start screen put in it.
        Intent opened = shadowOf(start).getNextStartedActivity();

        LoadPrivacy_Activity page = Robolectric.buildActivity(LoadPrivacy_Activity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.wvprivacy);
        assertEquals("file:///android_asset/pp_policy.html", shadowOf(web).getLastLoadedUrl());
        // open throws if the asset is not packaged, so this proves the loaded URL names a real
        // file.
        page.getAssets().open("pp_policy.html").close();
        page.findViewById(R.id.btn_backp).performClick();
        assertTrue(page.isFinishing());

        // A second activity is built because the first is already finishing; this tests the system
        // back path on its own.
        LoadPrivacy_Activity again = Robolectric.buildActivity(LoadPrivacy_Activity.class, opened).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void floatingButtonRunsWithOverlayPermissionOpensStartScreenAndHidesInCardEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(StartingActivity.class).setup();
        // With overlay drawing refused, setting up the start screen must leave no started service
        // on record.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(StartingActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());

        // create() runs only onCreate, which is where the head view must already be added for the
        // next assertion.
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class, started).create();
        // Extracting the shadow exposes the list of views added to the service's window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        View head = ChatHeadService.chatheadImg;
        assertTrue(windows.getViews().contains(head));
        head.performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), tapped.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, since there is
        // no existing task to join.
        assertTrue((tapped.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the card editor needs the unpacked cards: the gallery unpacks them
        Card_Activity cards = Robolectric.buildActivity(Card_Activity.class).setup().get();
        RecyclerView grid = cards.findViewById(R.id.cardRecyclerView);
        // Polls for at most 200 rounds of 50 ms, about 10 s, letting background work post the
        // adapter to the main looper; the loop stops as soon as the adapter is set.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Static fields the editor reads when it is created: the first card and a contact name.
        Card_Activity.Card_Position = 0;
        ContactBirthday_Activity.SelectedContactName = "Anna";
        Editing_Card_Activity editor = Robolectric.buildActivity(Editing_Card_Activity.class).setup().get();
        // Creating the editor hides the head, and leaving it with back shows the head again.
        assertEquals(View.GONE, head.getVisibility());
        editor.onBackPressed();
        assertEquals(View.VISIBLE, head.getVisibility());
        assertTrue(editor.isFinishing());

        // destroy runs onDestroy, which must both remove the view from the window and clear the
        // static field.
        service.destroy();
        assertFalse(windows.getViews().contains(head));
        assertNull(ChatHeadService.chatheadImg);
    }
}
