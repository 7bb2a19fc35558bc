/*
 * Compares the backend's version number with the installed versionCode, and offers a dialog whose
 * update button opens the backend's download link.
 */
package com.dorsavan.bravevpn.Helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.dorsavan.bravevpn.Application.MainApplication;
import com.dorsavan.bravevpn.R;

public class UpdateHelper {
    /** True when the backend names a newer version than this app's versionCode. */
    public static boolean isUpdateAvailable() {
        // Reads the package info through the foreground activity, so some screen must have resumed
        // first.
        Activity activity = MainApplication.lastLaunchedActivity;
        try {
            // Before the backend loads, version reads 0, so no update is reported; version 12
            // against versionCode 11 gives true.
            return Configs.getInstance().getVersion()
                    > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void checkForUpdate(Activity activity) {
        // Shows the prompt without checking isUpdateAvailable itself.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_available)
                .setPositiveButton(R.string.update, (dialog, which) -> IntentHelper.onDownloadClick(activity))
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
