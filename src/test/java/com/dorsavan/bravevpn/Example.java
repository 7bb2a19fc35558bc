/*
 * Opens the launcher activity, waits for the main screen it starts, builds that screen from the
 * intent and prints the server, button label and duration it shows. Unlike TestApp.launch, it
 * starts no HTTP server, edits no document and resets no app state.
 */
package com.dorsavan.bravevpn;

import static com.dorsavan.bravevpn.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsavan.bravevpn.Activity.MainActivity;
import com.dorsavan.bravevpn.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: starts the launcher as a user does, waits for the main screen and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume, as a user's launch would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitFor(shadowOf(splash)::getNextStartedActivity);
        // The main screen is built from the splash's own intent, so any extras the splash passes
        // arrive as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Main screen: server " + text(main, R.id.txtCountry) + ", play button "
                + text(main, R.id.txtBrowse) + ", duration " + text(main, R.id.time_info_tv));
    }
}
