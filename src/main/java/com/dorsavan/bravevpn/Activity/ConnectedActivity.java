/*
 * Result screen showing a state word over the hostname and id of VpnServiceImpl.selectedServer;
 * subclasses change only the word, by overriding state().
 */
package com.dorsavan.bravevpn.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorsavan.bravevpn.Application.VpnServiceImpl;
import com.dorsavan.bravevpn.Model.Server;
import com.dorsavan.bravevpn.R;

/** Says which server the VPN is connected to; Back returns to the main screen. */
public class ConnectedActivity extends BaseActivity {
    /**
     * String resource for the state line, and the one hook DisconnectActivity overrides.
     */
    protected int state() {
        return R.string.connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Read once at creation, so selectedServer must be non-null here, since its fields are
        // read directly below; a later connect does not refresh this screen.
        Server server = VpnServiceImpl.selectedServer;
        ((TextView) findViewById(R.id.txtState)).setText(state());
        ((TextView) findViewById(R.id.txtServer)).setText(server.getHostname() + " #" + server.getId());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
