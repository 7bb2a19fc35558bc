/*
 * Base for every screen, keeping MainApplication's foreground statics current: onResume claims the
 * top slot and clears the minimized flag, and onStop sets that flag only for the screen that still
 * holds the slot.
 */
package com.dorsavan.bravevpn.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsavan.bravevpn.Application.MainApplication;

/** Keeps MainApplication.lastLaunchedActivity as the activity on top, and isMinimized while none shows. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.lastLaunchedActivity = this;
        MainApplication.isMinimized = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The identity check matters because when one screen opens another, the new one resumes
        // before the old one stops, so the old screen must not mark the app minimized.
        if (MainApplication.lastLaunchedActivity == this) MainApplication.isMinimized = true;
    }
}
