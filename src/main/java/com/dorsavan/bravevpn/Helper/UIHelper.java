/*
 * Static helper bound to one main screen by initialize: the three mode methods set the connected
 * flag and the button frame's colour and word, and the disconnected mode also zeroes the time
 * label. It also holds the service-unavailable dialog and the restart that sends the app back to
 * the launcher.
 */
package com.dorsavan.bravevpn.Helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsavan.bravevpn.Activity.SplashActivity;
import com.dorsavan.bravevpn.Application.MainApplication;
import com.dorsavan.bravevpn.R;

/** The main screen's play button: its word, its colour and the connected and canceled flags. */
public class UIHelper {
    public static boolean connected, canceled;
    /**
     * Must be set by initialize before any mode method, since they all look up views in it.
     */
    private static Activity activity;

    public static void initialize(Activity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Maps a VpnServiceImpl state to a mode: 3813 shows connected, and every other value,
     * including 1 for connecting, shows disconnected.
     */
    public static void firstInit(int state) {
        if (state == 3813) changeUiModeToConnected();
        else changeUiModeToDisconnected();
    }

    public static void changeUiModeToConnected() {
        // While connected the button shows the disconnect word, since a tap disconnects.
        setMode(true, R.string.disconnect, 0xFF2E7D32);
    }

    public static void changeUiModeToConnecting() {
        // connected goes false here, so the connecting mode counts as not connected.
        setMode(false, R.string.connecting, 0xFFF9A825);
    }

    public static void changeUiModeToDisconnected() {
        // Also resets the time label directly; VpnServiceImpl.Duration is not touched here.
        setMode(false, R.string.connect, 0xFF616161);
        ((TextView) activity.findViewById(R.id.time_info_tv)).setText("00:00:00");
    }

    private static void setMode(boolean isConnected, int word, int colour) {
        connected = isConnected;
        activity.findViewById(R.id.frameButton).setBackgroundColor(colour);
        ((TextView) activity.findViewById(R.id.txtBrowse)).setText(word);
    }

    public static void showServiceNotAvailable(Activity activity, View.OnClickListener onRetry) {
        // The listener is set on the button after show(), replacing the default, so a tap runs
        // onRetry and the dialog does not close by itself.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.service_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, null)
                .show().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onRetry);
    }

    /** Starts the launcher again in a new task, so the settings and servers are loaded anew. */
    public static void RestartApp() {
        // Takes the foreground activity from MainApplication, so some screen must have resumed
        // first; CLEAR_TASK finishes every screen in the old task.
        Activity current = MainApplication.lastLaunchedActivity;
        current.startActivity(new Intent(current, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
