/*
 * The same result screen as ConnectedActivity, with the disconnected word over the last selected
 * server.
 */
package com.dorsavan.bravevpn.Activity;

import com.dorsavan.bravevpn.R;

/** Says which server the VPN was disconnected from. */
public class DisconnectActivity extends ConnectedActivity {
    @Override
    protected int state() {
        return R.string.disconnected;
    }
}
