/*
 * Launcher screen with no layout of its own: it asks DataService to load the backend document and
 * reacts on the main thread to either outcome.
 */
package com.dorsavan.bravevpn.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorsavan.bravevpn.Application.DataService;
import com.dorsavan.bravevpn.Helper.UIHelper;
import com.dorsavan.bravevpn.Interface.DataServiceListener;

/** The launcher: loads settings and servers from the backend, then opens the main screen. */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DataService(this, new DataServiceListener() {
            @Override
            public void onGetDataFromServerFinished() {
                // finish() removes the splash from the back stack, so Back from the main screen
                // does not return here.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onGetDataFromServerFailed() {
                // The retry button starts the app over in a fresh task, so loading begins again
                // from this screen.
                UIHelper.showServiceNotAvailable(SplashActivity.this, v -> UIHelper.RestartApp());
            }
        }).load(this);
    }
}
