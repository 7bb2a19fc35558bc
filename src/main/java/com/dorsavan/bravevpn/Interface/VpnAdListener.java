/*
 * Callbacks for four ad slots: connecting, connected, disconnected and rewarded. Each slot reports
 * loaded, failed and timeout, and every slot except connecting also reports dismissed. A further
 * callback reports that the app was minimized.
 */
package com.dorsavan.bravevpn.Interface;

public interface VpnAdListener {
    void OnConnectingAdLoaded();

    void OnConnectingAdFailedToLoad();

    void OnConnectingAdTimeout();

    void OnConnectedAdLoaded();

    void OnConnectedAdDismissed();

    void OnConnectedAdFailedToLoad();

    void OnConnectedAdTimeout();

    void OnDisonnectedAdLoaded();

    void OnDisonnectedAdFailedToLoad();

    void OnDisconnectedAdDismissed();

    void OnDisconnectedAdTimeout();

    void OnRewardedAdLoaded();

    void OnRewardedAdDismissed();

    void OnRewardedAdFailedToLoad();

    void OnRewardedAdTimeout();

    void OnMinimized();
}
