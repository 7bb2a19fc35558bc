/*
 * Builds and launches outward intents: the store page for this package, the backend's download
 * link, a share chooser with either link, and a mail composer addressed from the backend's contact
 * setting.
 */
package com.dorsavan.bravevpn.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {
    public static String storeLink(Activity activity) {
        // Built from this package's name, so each build links to its own listing.
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static void onDownloadClick(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.getInstance().getDownLink())));
    }

    public static void GooglePlayShare(Activity activity) {
        share(activity, storeLink(activity));
    }

    public static void DirectShare(Activity activity) {
        share(activity, Configs.getInstance().getDownLink());
    }

    public static void contactUs(Activity activity) {
        // ACTION_SENDTO with a mailto: Uri limits the choice to mail apps.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Configs.getInstance().getContactEmail())));
    }

    private static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Always shows a chooser, with no title since null is passed.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
