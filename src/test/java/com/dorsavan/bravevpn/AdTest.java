/*
 * Robolectric tests that turn ads on by editing the served backend document and then close each
 * placeholder ad as it appears. They check that the connecting, connected, disconnected and
 * rewarded ads sit in front of the screens they guard. They also check that a missing or late ad
 * never blocks the next screen or opens it twice.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.dorsavan.bravevpn.Activity.ConnectedActivity;
import com.dorsavan.bravevpn.Activity.DisconnectActivity;
import com.dorsavan.bravevpn.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    static MainActivity launchWithAds(UnaryOperator<String> backend) throws Exception {
        // The ad flag is switched on before the caller's edit runs, so the caller's replacements
        // see a document with ads enabled.
        MainActivity main = launch(d -> backend.apply(d.replace("\"admob_enabled\": false", "\"admob_enabled\": true")));
        // Advances the main looper by 500 ms, the placeholder's load delay, so any ad load posted
        // during launch has delivered its result.
        idle(500);
        return main;
    }

    /** Closes the placeholder ad once it shows. */
    static void closeAd() throws Exception {
        // Ads are shown as platform android.app.AlertDialogs, while the app's own confirmation
        // dialogs are androidx ones. The instanceof check therefore waits for an ad and not for a
        // confirmation.
        Dialog ad = waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog ? ShadowDialog.getLatestDialog() : null);
        ((android.app.AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking Close dismisses the dialog, and that fires onAdDismissed. idle(0) runs the work
        // the dismissal posts.
        idle(0);
    }

    static String next(MainActivity main) throws Exception {
        // Each call consumes one started intent, so two calls in a row check two separate starts.
        return waitFor(shadowOf(main)::getNextStartedActivity).getComponent().getClassName();
    }

    @Test
    public void connectingConnectedAndDisconnectAdsLeadThroughTheScreens() throws Exception {
        MainActivity main = launchWithAds(d -> d);
        main.findViewById(R.id.frameButton).performClick();
        // The connecting ad comes first. Connecting only goes on once it is closed.
        closeAd();
        // Waits until a progress dialog is the newest dialog, before the connected ad is loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        // Gives the connected ad its 500 ms load delay.
        idle(500);
        closeAd();
        assertEquals(ConnectedActivity.class.getName(), next(main));

        // While connected, the play button asks for confirmation, and the positive button confirms
        // the disconnect.
        main.findViewById(R.id.frameButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disconnected ad must be closed before DisconnectActivity is started.
        closeAd();
        assertEquals(DisconnectActivity.class.getName(), next(main));
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
    }

    @Test
    public void noFillOrTimeoutStillOpensConnectedOnce() throws Exception {
        // Covers both failure orders. With 5000 ms the no-fill result arrives at 500 ms, well
        // before the timeout. With 100 ms the timeout fires first and the no-fill result comes 400
        // ms later.
        for (String timeout : new String[]{"5000", "100"}) {
            // An empty unit id makes the placeholder's load report failure instead of loading an
            // ad.
            MainActivity main = launchWithAds(d -> d.replace("\"connected-unit\"", "\"\"").replace("ad_timeout\": 5000", "ad_timeout\": " + timeout));
            main.onConnectedSuccessfully();
            // 1000 ms covers both the 500 ms load result and the longer of the two timeouts that
            // can matter here.
            idle(1000);
            assertEquals(ConnectedActivity.class.getName(), next(main));
            // Proves that the second event of the pair (the timeout or the failure) did not open
            // ConnectedActivity again.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void rewardedAdGatesTheServerList() throws Exception {
        MainActivity main = launchWithAds(d -> d);
        // With ads on, opening the server list first shows a rewarded ad; the list dialog appears
        // only after that ad is closed.
        main.findViewById(R.id.layout_country).performClick();
        idle(500);
        closeAd();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rv));
    }
}
