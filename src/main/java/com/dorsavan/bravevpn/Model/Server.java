/*
 * Holds one server entry parsed from backend JSON together with a flag the caller supplies. Every
 * field is fixed at construction except ping, which later measurements overwrite.
 */
package com.dorsavan.bravevpn.Model;

import org.json.JSONObject;

/**
 * A VPN server from the backend. The tunnel reaches it at ip and port; status holds the codes
 * that the server list filters on (0 registered, 1 active, 2 inactive, 4 unreachable,
 * 5 blacklisted).
 */
public class Server {
    private final String id, ip, hostname, hostname_fa;
    private final int port, flag, status;
    /**
     * This is the only mutable field. It is 0 until setPing is called, and PingListener's long
     * ping fits into it as a float.
     */
    private float ping;

    public Server(JSONObject json, int flag) {
        // optString and optInt give an empty string and 0 for missing keys, so an entry without
        // "status" reads as status 0 and one without "port" gets port 0.
        id = json.optString("id");
        ip = json.optString("ip");
        port = json.optInt("port");
        hostname = json.optString("hostname");
        hostname_fa = json.optString("hostname_fa");
        status = json.optInt("status");
        // The flag never comes from the JSON; the constructor's caller chooses it.
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getHostname() {
        return hostname;
    }

    public String getHostname_fa() {
        return hostname_fa;
    }

    public int getFlag() {
        return flag;
    }

    public int getStatus() {
        return status;
    }

    public float getPing() {
        return ping;
    }

    public void setPing(float ping) {
        this.ping = ping;
    }
}
