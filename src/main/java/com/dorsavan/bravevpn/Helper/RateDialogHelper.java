/*
 * Rating prompt whose positive button opens the store page for this package and whose negative
 * button only closes it.
 */
package com.dorsavan.bravevpn.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dorsavan.bravevpn.R;

public class RateDialogHelper {
    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> showRate(activity))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public static void showRate(Activity activity) {
        // Opened with ACTION_VIEW, so the system picks whichever app handles the link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IntentHelper.storeLink(activity))));
    }
}
