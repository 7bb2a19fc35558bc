/*
 * Holds four Request objects, one per ad kind, each wrapping an ad loaded from the unit the
 * backend names for that kind. A load with a message shows a blocking progress dialog and arms a
 * main-thread timeout keyed on the request itself; whichever comes first, the ad's loaded or
 * failed callback or the timeout, closes the dialog and reports through adListener. Dismissal of a
 * shown ad always reports, which is how control returns to the caller.
 */
package com.dorsavan.bravevpn.Helper;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorsavan.bravevpn.Application.JavaCodes;
import com.dorsavan.bravevpn.Interface.VPNService;
import com.dorsavan.bravevpn.Interface.VpnAdListener;

import ads.PlaceholderAd;

/**
 * The connecting, connected, disconnect and rewarded ads, when the backend enables ads. The
 * connecting and disconnect ads are preloaded quietly; a load with a message shows it while it
 * waits, and reports loaded, failed or, after the backend's ad_timeout, timeout to adListener.
 */
public class AdHelper {
    /**
     * Set by every construction, so it points at the newest helper.
     */
    public static AdHelper instance;
    public VPNService vpnService;
    public VpnAdListener adListener;
    /** The last load that a message announced. */
    public Request current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Request connecting, connected, disconnect, rewarded;

    public AdHelper(VPNService service, VpnAdListener listener) {
        instance = this;
        vpnService = service;
        adListener = listener;
        // The connecting ad reports nothing on load, failure or timeout; only its dismissal acts.
        // It must therefore be loaded without a message, since with one those paths would run its
        // null runnables.
        connecting = new Request("connecting", null, null, null, () -> {
            UIHelper.changeUiModeToConnecting();
            vpnService.StartVPN();
        });
        connected = new Request("connected", () -> adListener.OnConnectedAdLoaded(),
                () -> adListener.OnConnectedAdFailedToLoad(), () -> adListener.OnConnectedAdTimeout(),
                () -> adListener.OnConnectedAdDismissed());
        disconnect = new Request("disconnect", () -> adListener.OnDisonnectedAdLoaded(),
                () -> adListener.OnDisonnectedAdFailedToLoad(), () -> adListener.OnDisconnectedAdTimeout(),
                () -> adListener.OnDisconnectedAdDismissed());
        rewarded = new Request("rewarded", () -> adListener.OnRewardedAdLoaded(),
                () -> adListener.OnRewardedAdFailedToLoad(), () -> adListener.OnRewardedAdTimeout(),
                () -> adListener.OnRewardedAdDismissed());
        // The connecting ad is loaded nowhere else in this class; the disconnect ad can be loaded
        // again through loadDisconnectedAd.
        if (Configs.getInstance().isAdmobEnabled()) {
            connecting.load(null, false);
            disconnect.load(null, false);
        }
    }

    /** False when ads are off: the caller goes on at once. */
    public boolean loadRewardedAd(String message) {
        if (!Configs.getInstance().isAdmobEnabled()) return false;
        // Passing true shows the rewarded ad as soon as it loads.
        rewarded.load(message, true);
        return true;
    }

    public boolean isConnectingAdLoaded() {
        return connecting.isLoaded();
    }

    /**
     * The connecting request must have been loaded before this, as show() uses its ad object
     * directly.
     */
    public void showConnectingAd() {
        connecting.show();
    }

    public boolean isDisconnectAdExists() {
        // Checks only the backend flag, not whether the ad has loaded; isDisconnectAdReady checks
        // that.
        return Configs.getInstance().isAdmobEnabled();
    }

    public boolean isDisconnectAdReady() {
        return disconnect.isLoaded();
    }

    public void showDisconnectedAd() {
        disconnect.show();
    }

    public void loadDisconnectedAd(String message, boolean show) {
        disconnect.load(message, show);
    }

    public void loadConnectedAd(String message) {
        connected.load(message, true);
    }

    public class Request implements PlaceholderAd.Listener {
        private final String kind;
        private final Runnable loaded, failed, timeout, dismissed;
        private PlaceholderAd ad;
        private ProgressDialog pd;
        /**
         * show asks for display right after loading; timeoutReached stops a load that finishes
         * late from reporting after the timeout already has.
         */
        private boolean show, timeoutReached;

        Request(String kind, Runnable loaded, Runnable failed, Runnable timeout, Runnable dismissed) {
            this.kind = kind;
            this.loaded = loaded;
            this.failed = failed;
            this.timeout = timeout;
            this.dismissed = dismissed;
        }

        public boolean IsTimeoutReached() {
            return timeoutReached;
        }

        /** A null message loads quietly: no progress dialog, no timeout, no report. */
        void load(String message, boolean show) {
            this.show = show;
            // pd doubles as the announced flag: the load and failure callbacks report only while
            // it is non-null.
            pd = null;
            if (message != null) {
                current = this;
                timeoutReached = false;
                pd = JavaCodes.showProgressDialog(vpnService.Context(), message);
                pd.show();
                // Posted with this request as token, so finish() cancels only this request's
                // timeout. With ad_timeout 8000, the dialog closes and timeout runs 8 s later
                // unless the ad reports first; an absent ad_timeout reads 0, so it runs on the
                // next loop.
                handler.postAtTime(() -> {
                    timeoutReached = true;
                    pd.dismiss();
                    timeout.run();
                }, this, SystemClock.uptimeMillis() + Configs.getInstance().getAdTimeout());
            }
            // A new ad object per load replaces the previous one, so isLoaded and show refer to
            // this latest load.
            ad = new PlaceholderAd(Configs.getInstance().getAdUnit(kind), this);
            ad.load();
        }

        boolean isLoaded() {
            return ad != null && ad.isLoaded();
        }

        void show() {
            ad.show(vpnService.Context());
        }

        @Override
        public void onAdLoaded() {
            // Ignored for quiet loads and after a timeout, so the preloaded connecting and
            // disconnect ads stay silent and are only checked later with isLoaded.
            if (pd == null || timeoutReached) return;
            finish();
            loaded.run();
            if (show) show();
        }

        @Override
        public void onAdFailedToLoad() {
            // Quiet loads report no failure; isLoaded simply stays false.
            if (pd == null) return;
            finish();
            failed.run();
        }

        @Override
        public void onAdDismissed() {
            // Reports for every load, quiet or announced; for the connecting ad this is the step
            // that starts the VPN.
            dismissed.run();
        }

        private void finish() {
            // Removes the pending timeout posted with this request as token, then closes the
            // dialog.
            handler.removeCallbacksAndMessages(this);
            pd.dismiss();
        }
    }
}
