/*
 * Robolectric tests for what the app does at start: the first server and label it shows, and the
 * rate prompt. They also cover the update prompt when the backend's version is higher, and the
 * restart dialog when the backend fails.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dorsavan.bravevpn.Activity.MainActivity;
import com.dorsavan.bravevpn.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsFirstServerDisconnectedAndRatePrompt() throws Exception {
        // With the unedited document the rate prompt is the newest dialog once the main screen is
        // up.
        MainActivity main = launch(d -> d);
        assertEquals("Germany #11", text(main, R.id.txtCountry));
        assertEquals("CONNECT", text(main, R.id.txtBrowse));
        assertEquals(main.getString(R.string.rate_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void newerBackendVersionPromptsUpdate() throws Exception {
        // A backend version of 2 against 1 in the unedited document makes the app offer an update.
        MainActivity main = launch(d -> d.replace("\"version\": 1", "\"version\": 2"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_available), message(dialog));
        // Accepting the update opens the download link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://localhost:18080/app.apk", waitFor(shadowOf(main)::getNextStartedActivity).getDataString());
    }

    @Test
    public void backendDownShowsDialogThatRestarts() throws Exception {
        // Launching first makes sure the HTTP server is running and the document is loaded, since
        // both are created on the first launch.
        launch(d -> d);
        // From here every request gets a 500 with no body, so the splash's fetch fails.
        json = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertEquals(splash.getString(R.string.service_not_available), message(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog starts the splash again.
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restarted splash begin a fresh task, replacing the
        // old screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
