/*
 * Calls that start, stop and tear down the VPN, plus the Activity it runs against.
 */
package com.dorsavan.bravevpn.Interface;

import android.app.Activity;

public interface VPNService {
    Activity Context();

    void StartVPN();

    void StopVPN();

    void Destroy();
}
