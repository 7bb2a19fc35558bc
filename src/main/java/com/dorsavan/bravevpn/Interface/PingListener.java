/*
 * Callbacks around pinging one server: start, the measured time, then end.
 */
package com.dorsavan.bravevpn.Interface;

import com.dorsavan.bravevpn.Model.Server;

public interface PingListener {
    void setPing(Server server, long ping);

    void startPinging(Server server);

    void endPinging(Server server);
}
