/*
 * Robolectric tests for links started from the main screen, the share dialog and the drawer, plus
 * the double back press that exits. Starts are read back from the shadow activity. Share intents
 * come wrapped in a chooser, and the other links are view intents carrying a data URI.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dorsavan.bravevpn.Activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Shares are wrapped in a chooser, so the real intent sits in EXTRA_INTENT and the shared
        // link is its EXTRA_TEXT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        // Links opened directly carry the URL as the intent's data.
        return intent.getDataString();
    }

    /**
     * performIdentifierAction runs the item's handler just as a tap on that drawer entry would.
     */
    static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Draws frames until the drawer's move ends. */
    static void settle(MainActivity main) {
        // The drawer moves its slide forward each time it is drawn, so idling without drawing
        // would leave it where it was.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms give one second of looper time for the open or close to finish.
        for (int i = 0; i < 20; i++) {
            idle(50);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void shareDialogOffersStoreLinkOrDownloadLink() throws Exception {
        MainActivity main = launch(d -> d);
        main.findViewById(R.id.imgShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.share), text(share, R.id.txtTitle));
        // The store button shares the app's store page, and the direct button shares the download
        // link.
        share.findViewById(R.id.btnGooglePlay).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsavan.bravevpn", started(main));
        // The drawer's share item opens the same dialog as the share icon.
        nav(main, R.id.nav_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDirect).performClick();
        assertEquals("http://localhost:18080/app.apk", started(main));
    }

    @Test
    public void downloadAndDrawerItemsOpenTheirLinks() throws Exception {
        MainActivity main = launch(d -> d);
        // The download icon opens the download link directly, without a chooser.
        main.findViewById(R.id.imgDownload).performClick();
        assertEquals("http://localhost:18080/app.apk", started(main));
        DrawerLayout drawer = main.findViewById(R.id.main_activity);
        // This view opens the drawer, and settle lets that opening finish.
        main.findViewById(R.id.share_us_tv).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The update item opens the download link and also closes the drawer, which the next
        // settle confirms.
        nav(main, R.id.nav_update);
        assertEquals("http://localhost:18080/app.apk", started(main));
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The privacy, contact and rate items each start a view intent, checked by its data
        // string.
        nav(main, R.id.nav_privacy);
        assertEquals("http://localhost:18080/privacy.html", started(main));
        nav(main, R.id.nav_contact_us);
        assertEquals("mailto:support@example.com", started(main));
        nav(main, R.id.nav_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsavan.bravevpn", started(main));
    }

    @Test
    public void backTwiceWithinASecondExits() throws Exception {
        MainActivity main = launch(d -> d);
        main.onBackPressed();
        assertEquals(main.getString(R.string.ea_double_back_btn), ShadowToast.getTextOfLatestToast());
        // 1000 ms of looper time is enough for the exit window to expire.
        idle(1000);
        // This press comes too late to exit. It only opens a new window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The third press comes at once, inside the window the second press opened, so the
        // activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
