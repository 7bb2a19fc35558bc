/*
 * Process-wide state that activities and services share as static fields, plus the ad-server flags
 * and a preferences wrapper created when the application starts.
 */
package com.dorsavan.bravevpn.Application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.dorsavan.bravevpn.Model.Server;

public class MainApplication extends Application {
    /** The activity on top; BaseActivity keeps it and isMinimized. */
    public static Activity lastLaunchedActivity;
    public static String currentActivity;
    public static Server lastConnectedServer;
    public static boolean isMinimized;
    public static PrefManager prefManager;
    /**
     * Read through the getters below and cleared only by the two disconnect handlers.
     */
    private static boolean adServer, connectedToAdServer, connectedToAdServerForDisconnecting;

    @Override
    public void onCreate() {
        super.onCreate();
        // prefManager stays null until this runs; values go to a private preferences file named
        // settings.
        prefManager = new PrefManager(getSharedPreferences("settings", MODE_PRIVATE));
    }

    public static boolean isAdServer() {
        return adServer;
    }

    public static boolean isConnectedToAdServer() {
        return connectedToAdServer;
    }

    public static boolean isConnectedToAdServerForDisconnecting() {
        return connectedToAdServerForDisconnecting;
    }

    public static void onDisconnectedFromAdServer() {
        // Clears adServer and connectedToAdServer together; the for-disconnecting flag has its own
        // handler below.
        adServer = connectedToAdServer = false;
    }

    public static void onDisconnectedFromAdServerForDisconnecting() {
        connectedToAdServerForDisconnecting = false;
    }

    /** Leaves the ad server; the next connection goes to lastConnectedServer. */
    public static void connectToLastServer() {
        // Only clears the ad-server flags; no connection is started here.
        onDisconnectedFromAdServer();
    }

    public static class PrefManager {
        private final SharedPreferences preferences;

        PrefManager(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String ReadString(String key) {
            // Gives the empty string, never null, for a key not yet saved.
            return preferences.getString(key, "");
        }

        public void SaveStringData(String key, String value) {
            // apply() writes to disk in the background, but the new value is readable at once from
            // this same preferences object.
            preferences.edit().putString(key, value).apply();
        }
    }
}
