/*
 * Runs one delay test per server on a single background thread, posting start and end notices to
 * the main looper around each measurement so the list can mark the row under test.
 */
package com.dorsavan.bravevpn.Activity;

import android.content.Context;
import android.os.Handler;

import com.dorsavan.bravevpn.Application.VpnServiceImpl;
import com.dorsavan.bravevpn.Helper.Configs;
import com.dorsavan.bravevpn.Interface.PingListener;
import com.dorsavan.bravevpn.Model.Server;

import java.util.ArrayList;

import tunnel.Tunnel;

/**
 * Measures each server's delay through the tunnel, one at a time off the main thread; -1 when it
 * can't be reached. Test mode is on meanwhile, so the list ignores taps.
 */
public class PingWithVerify {
    private final Handler handler;
    private final ArrayList<Server> servers;
    private final PingListener listener;

    public PingWithVerify(Context context, ArrayList<Server> servers, PingListener listener) {
        handler = new Handler(context.getMainLooper());
        // Copied, so changes to the caller's list during the run don't disturb the loop.
        this.servers = new ArrayList<>(servers);
        this.listener = listener;
    }

    public void pingWithVerify() {
        // Raised before the thread starts, so taps are ignored from the first server on.
        VpnServiceImpl.isTestMode = true;
        int timeout = Configs.getInstance().getCheckTrafficTimeout();
        new Thread(() -> {
            for (Server server : servers) {
                handler.post(() -> listener.startPinging(server));
                // Tunnel.delay gets the configured traffic timeout, 3000 when the backend sets
                // none; its result goes to setPing directly on this worker thread, not posted.
                listener.setPing(server, Tunnel.delay(server.getIp(), server.getPort(), timeout));
                handler.post(() -> listener.endPinging(server));
            }
            // Posted after the last end notice, and the handler runs posts in order, so test mode
            // clears only once every queued notice has run.
            handler.post(() -> VpnServiceImpl.isTestMode = false);
        }).start();
    }
}
