/*
 * Callbacks that move the UI through the connection states: connecting, connected, unreachable
 * server, disconnected or total failure. One more reports received stats.
 */
package com.dorsavan.bravevpn.Interface;

public interface VpnUiListener {
    void OnStatReceived();

    void onConnecting();

    void onBeforeConnected();

    void onConnected();

    void onConnectedSuccessfully();

    void onServerNotReachable();

    void onDisconnected();

    void onVpnCompletelyFailedToConnect();
}
