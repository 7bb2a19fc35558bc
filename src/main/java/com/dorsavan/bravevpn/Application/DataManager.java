/*
 * Process-wide server list that DataService refills in place after each load; the getter returns
 * this same list, not a copy.
 */
package com.dorsavan.bravevpn.Application;

import com.dorsavan.bravevpn.Model.Server;

import java.util.ArrayList;

public class DataManager {
    public static final ArrayList<Server> Servers = new ArrayList<>();

    public static ArrayList<Server> getVPNServers() {
        return Servers;
    }
}
