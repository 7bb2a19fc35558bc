/*
 * Robolectric tests that drive connect and disconnect through the play button against the local
 * backend. They check the labels, the timer, the saved server, the service state and the screen
 * that opens next. Some tests edit server ports so connects fail, or clear the served document, to
 * exercise skipping, reloading and error dialogs.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.dorsavan.bravevpn.Activity.ConnectedActivity;
import com.dorsavan.bravevpn.Activity.DisconnectActivity;
import com.dorsavan.bravevpn.Activity.MainActivity;
import com.dorsavan.bravevpn.Application.MainApplication;
import com.dorsavan.bravevpn.Application.VpnServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static Intent connect(MainActivity main) throws Exception {
        main.findViewById(R.id.frameButton).performClick();
        // A successful connect ends with the next screen being started, so waiting for a started
        // intent waits for the whole connect.
        return waitFor(shadowOf(main)::getNextStartedActivity);
    }

    static void network(MainActivity main, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. Passing the first known network
        // brings it back online.
        shadowOf(cm).setActiveNetworkInfo(on ? cm.getAllNetworkInfo()[0] : null);
    }

    @Test
    public void connectVerifiesShowsDurationSavesServerAndOpensConnected() throws Exception {
        MainActivity main = launch(d -> d);
        Intent next = connect(main);
        assertEquals(ConnectedActivity.class.getName(), next.getComponent().getClassName());
        // 9000 is the maximum of the verify progress bar.
        assertEquals(9000, ((ProgressBar) main.findViewById(R.id.prgVerify)).getMax());
        assertEquals("DISCONNECT", text(main, R.id.txtBrowse));
        // 3813 is the state reported once connect has finished. The cancel and stop tests check
        // for 4329 instead.
        assertEquals(3813, VpnServiceImpl.getCurrentState());
        // The chosen server's id is saved, so the "11" of "Germany #11" has to be in the
        // preferences.
        assertEquals("11", MainApplication.prefManager.ReadString("selected_server_id"));
        // Looper time alone drives the timer: 2000 ms gives "00:00:02", hours, minutes and
        // seconds.
        idle(2000);
        assertEquals("00:00:02", text(main, R.id.time_info_tv));
        // Builds the connected screen from the started intent, so the server name it shows must
        // have travelled in that intent.
        ConnectedActivity screen = Robolectric.buildActivity(ConnectedActivity.class, next).setup().get();
        assertEquals("Germany #11", text(screen, R.id.txtServer));
    }

    @Test
    public void unreachableServerIsSkippedForTheNext() throws Exception {
        // Rewrites only the Germany entry's port, so its connect fails and the next server in the
        // list, United States #13, is tried.
        MainActivity main = launch(d -> d.replace("18080, \"hostname\": \"Germany", "1, \"hostname\": \"Germany"));
        connect(main);
        assertEquals("United States #13", text(main, R.id.txtCountry));
    }

    @Test
    public void allFailingReloadsServersAndStartsAgainAtFirst() throws Exception {
        // String.replace changes every port followed by a comma, so every server entry fails to
        // connect.
        MainActivity main = launch(d -> d.replace("18080,", "1,"));
        // The document has already been served, so this affects only later requests. The reload
        // that follows the all-fail case gets working ports, and connecting restarts at the first
        // server.
        json = data;
        assertEquals(ConnectedActivity.class.getName(), connect(main).getComponent().getClassName());
        assertEquals("Germany #11", text(main, R.id.txtCountry));
    }

    @Test
    public void allFailingWithBackendDownShowsDialog() throws Exception {
        MainActivity main = launch(d -> d.replace("18080,", "1,"));
        // With json null the server answers 500 with no body, so the reload after all servers fail
        // cannot succeed.
        json = null;
        main.findViewById(R.id.frameButton).performClick();
        waitFor(() -> main.getString(R.string.service_not_available).equals(message(ShadowDialog.getLatestDialog())));
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
    }

    @Test
    public void refusedConsentOrNoNetworkLeavesDisconnected() throws Exception {
        MainActivity main = launch(d -> d);
        // A non-null prepare result means the system wants user consent, so the app starts that
        // intent for a result instead of connecting.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        main.findViewById(R.id.frameButton).performClick();
        // Takes the consent request the app started for a result.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Refusing consent must leave the state disconnected and show a toast.
        shadowOf(main).receiveResult(consent, MainActivity.RESULT_CANCELED, null);
        assertEquals("Permission not granted.", ShadowToast.getTextOfLatestToast());
        assertEquals("CONNECT", text(main, R.id.txtBrowse));

        ShadowVpnService.setPrepareResult(null);
        // The offline check happens on the button press, before any connect attempt.
        network(main, false);
        main.findViewById(R.id.frameButton).performClick();
        assertEquals("No Internet Connection. Please try later.", ShadowToast.getTextOfLatestToast());
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
    }

    @Test
    public void pressingPlayWhileConnectingCancels() throws Exception {
        MainActivity main = launch(d -> d);
        main.findViewById(R.id.frameButton).performClick();
        assertEquals("CONNECTING", text(main, R.id.txtBrowse));
        // A second press while CONNECTING is shown cancels the attempt instead of queueing a
        // second one.
        main.findViewById(R.id.frameButton).performClick();
        // The real sleep lets work on other threads finish; idle only advances the main looper.
        Thread.sleep(300);
        idle(1000);
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
        // 4329 is the same state the disconnect test sees after stopping.
        assertEquals(4329, VpnServiceImpl.getCurrentState());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void disconnectAsksThenStopsAndOpensDisconnected() throws Exception {
        MainActivity main = launch(d -> d);
        connect(main);
        main.findViewById(R.id.frameButton).performClick();
        // The first press while connected only shows this confirmation. The VPN stops when its
        // positive button is clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disconnectmessage), text(confirm, androidx.appcompat.R.id.alertTitle));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = waitFor(shadowOf(main)::getNextStartedActivity);
        assertEquals(DisconnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4329, VpnServiceImpl.getCurrentState());
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
    }

    @Test
    public void disconnectCheckerStopsOnForceIntervalOrLostNetwork() throws Exception {
        // Turns forced disconnect on and shortens the value to 12000 ms, so the forced stop must
        // come between 11 s and 12 s after connect.
        MainActivity main = launch(d -> d.replace("\"force_disconnect\": false", "\"force_disconnect\": true")
                .replace("3600000", "12000"));
        connect(main);
        // At 11 s the state still matches the connected value, so the stop has not happened early.
        idle(11000);
        assertEquals(3813, VpnServiceImpl.getCurrentState());
        // At 12 s the forced stop has run and a toast reports the disconnect.
        idle(1000);
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
        assertEquals(main.getString(R.string.vpn_disconnected), ShadowToast.getTextOfLatestToast());

        connect(main);
        // A second connect, this time dropping the network while connected.
        network(main, false);
        // The checker must notice the lost network within 5000 ms of looper time.
        idle(5000);
        assertEquals(4329, VpnServiceImpl.getCurrentState());
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
    }
}
