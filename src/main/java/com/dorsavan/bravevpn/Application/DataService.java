/*
 * One load runs on a new thread: it reads the whole response body, parses the servers array into
 * Server objects with their flag drawables, then publishes settings and servers together on the UI
 * thread before calling the listener.
 */
package com.dorsavan.bravevpn.Application;

import android.app.Activity;

import com.dorsavan.bravevpn.Helper.Configs;
import com.dorsavan.bravevpn.Interface.DataServiceListener;
import com.dorsavan.bravevpn.Model.Server;
import com.dorsavan.bravevpn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fetches the backend's JSON document (settings and servers) from the api_url setting off the
 * main thread, fills Configs and DataManager.Servers, and calls the listener on the main thread.
 */
public class DataService {
    private final DataServiceListener listener;

    /**
     * The activity is not kept; load takes it again to read the URL and resources and to reach the
     * UI thread.
     */
    public DataService(Activity activity, DataServiceListener listener) {
        this.listener = listener;
    }

    public void load(Activity activity) {
        String url = activity.getString(R.string.api_url);
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                // Five seconds each for connecting and for reading; a timeout throws and so ends
                // in the failure callback.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body throws and counts as failure.
                JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                JSONArray array = json.getJSONArray("servers");
                ArrayList<Server> servers = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject server = array.getJSONObject(i);
                    // The flag is looked up by resource name, flag_ plus the country field;
                    // getIdentifier returns 0 when no drawable has that name.
                    servers.add(new Server(server, activity.getResources().getIdentifier(
                            "flag_" + server.optString("country"), "drawable", activity.getPackageName())));
                }
                // Configs and the list change only here, on the main thread, after every entry
                // parsed, so a malformed entry leaves the previous settings and servers untouched.
                activity.runOnUiThread(() -> {
                    Configs.getInstance().set(json);
                    DataManager.Servers.clear();
                    DataManager.Servers.addAll(servers);
                    listener.onGetDataFromServerFinished();
                });
            } catch (Exception e) {
                // Any exception, from the network, from parsing or from a missing servers array,
                // reports failure on the UI thread with nothing changed.
                activity.runOnUiThread(listener::onGetDataFromServerFailed);
            }
        }).start();
    }
}
