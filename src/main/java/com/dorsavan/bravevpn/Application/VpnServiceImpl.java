/*
 * Each StartVPN runs on its own worker thread, walking the server list from configIndex with
 * wraparound, and hands every result back through a main-thread handler guarded by an attempt
 * number, so a stopped or superseded attempt never touches state or the listener. A ticker
 * refreshes Duration each second while connected. A separate static timer, keyed on a shared
 * token, watches the network and can force a disconnect.
 */
package com.dorsavan.bravevpn.Application;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.dorsavan.bravevpn.Helper.InternetHelper;
import com.dorsavan.bravevpn.Helper.UIHelper;
import com.dorsavan.bravevpn.Interface.VPNService;
import com.dorsavan.bravevpn.Interface.VpnUiListener;
import com.dorsavan.bravevpn.Model.Server;

import java.util.ArrayList;
import java.util.Locale;

import tunnel.Tunnel;

/**
 * Connects the selected server through the tunnel, verifies its traffic, fails over to the next
 * server, and reports each step to the listener on the main thread. States: 3813 connected,
 * 4329 disconnected, 1 connecting.
 */
public class VpnServiceImpl {
    public static String Duration = "00:00:00";
    /**
     * noVerify is set on each successful connect from the verify setting; PingWithVerify raises
     * isTestMode while its pings run.
     */
    public static boolean noVerify, isTestMode;
    public static Server selectedServer;
    /**
     * Begins disconnected; written by StartVPN, StopVPN and the posted results.
     */
    private static int state = 4329;
    /** Raised by StopVPN, so a running attempt reports nothing more. */
    private static volatile int attempt;
    /**
     * The last instance passed through initVpn; DestroyService stops only that one.
     */
    private static VpnServiceImpl current;
    /**
     * One main-looper handler carries the results, the ticker and the network timer.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Token tagging the network-timer callbacks, so stopCheckNetworkTime removes them without
     * touching the ticker or pending results.
     */
    private static final Object CHECK = new Object();

    private final VpnUiListener listener;
    /**
     * Replaced wholesale by SetServersSource; StartVPN copies it, so a swap takes effect at the
     * next start.
     */
    private ArrayList<Server> servers;
    /**
     * Start point for the next StartVPN; a negative value counts as 0, and a successful connect
     * moves it to the server that worked.
     */
    private int configIndex;
    private final boolean shouldVerifyConnection;
    private final int checkTrafficTimeout, checkTrafficRetryCount;
    private long connectedAt;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Recomputed from connectedAt on each tick rather than counted, so a late tick does
            // not drift; for example, 3725 s gives 01:02:05.
            long s = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            Duration = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
            listener.OnStatReceived();
            // Reschedules itself until removeCallbacks(ticker) runs, in StopVPN or after a failed
            // verify.
            handler.postDelayed(this, 1000);
        }
    };

    public VpnServiceImpl(Activity activity, ArrayList<Server> servers, VpnUiListener listener, int configIndex,
                          boolean shouldVerifyConnection, int checkTrafficTimeout, int checkTrafficRetryCount) {
        this.servers = servers;
        this.listener = listener;
        this.configIndex = configIndex;
        this.shouldVerifyConnection = shouldVerifyConnection;
        this.checkTrafficTimeout = checkTrafficTimeout;
        this.checkTrafficRetryCount = checkTrafficRetryCount;
    }

    public static int getCurrentState() {
        return state;
    }

    /** Makes this the instance that DestroyService stops; starts connecting when asked to. */
    public void initVpn(boolean connect) {
        // Registered even when connect is false, so DestroyService can reach an instance that has
        // not started.
        current = this;
        if (connect) StartVPN();
    }

    public void SetServersSource(ArrayList<Server> servers) {
        this.servers = servers;
    }

    public void SetConfigIndex(int index) {
        configIndex = index;
    }

    public int getServerIndex(String id) {
        // For an unknown id the lookup gives null, and indexOf(null) is -1 unless the list holds a
        // null entry.
        return servers.indexOf(findServerById(id));
    }

    public Server findServerById(String id) {
        for (Server server : servers) {
            if (server.getId().equals(id)) return server;
        }
        return null;
    }

    /** Tries each server once, from the selected one on, until one connects and passes the traffic check. */
    public void StartVPN() {
        // Claiming a new attempt number first makes every pending and later result of an earlier
        // worker drop out in post().
        int a = ++attempt;
        state = 1;
        listener.onConnecting();
        // For example, configIndex -1 with five servers starts at 0.
        int first = Math.max(configIndex, 0);
        // Snapshot, so a SetServersSource during the attempt cannot change the walk.
        ArrayList<Server> list = new ArrayList<>(servers);
        new Thread(() -> {
            // Each server is tried at most once, and the walk stops as soon as StopVPN or a newer
            // StartVPN changes attempt; an empty list skips straight to the final failure.
            for (int i = 0; i < list.size() && a == attempt; i++) {
                // Wraps around: with five servers and first 3, the order is 3, 4, 0, 1, 2.
                Server server = list.get((first + i) % list.size());
                boolean ok = Tunnel.connect(server.getIp(), server.getPort(), checkTrafficTimeout);
                if (ok) {
                    // The UI is told connected before traffic is verified; connectedAt and the
                    // ticker start here, so Duration counts from the moment the tunnel comes up.
                    post(a, () -> {
                        selectedServer = server;
                        configIndex = servers.indexOf(server);
                        state = 3813;
                        connectedAt = SystemClock.elapsedRealtime();
                        handler.post(ticker);
                        listener.onBeforeConnected();
                        listener.onConnected();
                    });
                    noVerify = !shouldVerifyConnection;
                    // With verification on, there is one probe plus checkTrafficRetryCount
                    // retries, so the default 2 gives up to three; a negative delay counts as
                    // failure. With it off the loop never runs and ok stays true from connect.
                    for (int r = 0; shouldVerifyConnection && r <= checkTrafficRetryCount; r++) {
                        ok = Tunnel.delay(server.getIp(), server.getPort(), checkTrafficTimeout) >= 0;
                        if (ok) break;
                    }
                    if (ok) {
                        post(a, listener::onConnectedSuccessfully);
                        // Returning ends the worker without the final failure report below.
                        return;
                    }
                    // Verification failed, so the tunnel closes before the walk moves to the next
                    // server.
                    Tunnel.close();
                }
                // Reached both when connect fails and when verification fails; it goes back to
                // connecting and stops any ticker a failed verify had started.
                post(a, () -> {
                    state = 1;
                    handler.removeCallbacks(ticker);
                    listener.onServerNotReachable();
                });
            }
            // Runs only when no server succeeded; if attempt has changed it is dropped, so
            // StopVPN's disconnected report stands.
            post(a, () -> {
                state = 4329;
                listener.onVpnCompletelyFailedToConnect();
            });
        }).start();
    }

    private static void post(int a, Runnable runnable) {
        handler.post(() -> {
            // Checked when the runnable runs on the main thread, not when it was posted, so a
            // StopVPN that lands in between still cancels it.
            if (a == attempt) runnable.run();
        });
    }

    public void StopVPN() {
        // Incrementing first invalidates the running worker, so any connect or verify result it
        // still produces is ignored.
        attempt++;
        Tunnel.close();
        handler.removeCallbacks(ticker);
        state = 4329;
        listener.onDisconnected();
    }

    public void Destroy() {
        StopVPN();
    }

    public static void DestroyService() {
        // Does nothing when no instance has called initVpn.
        if (current != null) current.StopVPN();
    }

    /**
     * Every disconnectInterval ms checks the network, and after forceDisconnectInterval ms
     * disconnects anyway, each when enabled: the VPN stops and the UI turns disconnected.
     */
    public static void startCheckNetworkTimer(VPNService service, String message, int disconnectInterval,
                                              int forceDisconnectInterval, boolean checkNetwork, boolean forceDisconnect) {
        // Clears any earlier timer first, so calling again restarts both checks instead of
        // stacking them.
        stopCheckNetworkTime();
        Activity activity = service.Context();
        // One disconnect action, shared by the forced timeout and the failed network check.
        Runnable disconnect = () -> {
            service.StopVPN();
            UIHelper.changeUiModeToDisconnected();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        };
        if (forceDisconnect) {
            // Fires once, forceDisconnectInterval ms after this call; for example, 60000 stops the
            // VPN a minute later.
            handler.postAtTime(disconnect, CHECK, SystemClock.uptimeMillis() + forceDisconnectInterval);
        }
        if (checkNetwork) {
            // Re-posts itself with the same token after each good check, so stopCheckNetworkTime
            // also ends the chain; the first missing network runs the disconnect and stops
            // re-posting.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (InternetHelper.isNetworkAvailable(activity)) {
                        handler.postAtTime(this, CHECK, SystemClock.uptimeMillis() + disconnectInterval);
                    } else {
                        disconnect.run();
                    }
                }
            }, CHECK, SystemClock.uptimeMillis() + disconnectInterval);
        }
    }

    public static void stopCheckNetworkTime() {
        handler.removeCallbacksAndMessages(CHECK);
    }
}
