/*
 * Singleton view of the backend document: set swaps in the parsed object, and each getter reads
 * one key with the org.json opt accessors, so a missing or mistyped key gives a default instead of
 * an exception.
 */
package com.dorsavan.bravevpn.Helper;

import org.json.JSONObject;

/** Settings from the backend's JSON document, which DataService sets. */
public class Configs {
    private static final Configs instance = new Configs();
    /**
     * Empty until DataService loads, so until then getters return false, 0 or the empty string,
     * while the two traffic settings fall back to 3000 and 2.
     */
    private JSONObject json = new JSONObject();

    public static Configs getInstance() {
        return instance;
    }

    public void set(JSONObject json) {
        // Replaces the whole document at once; keys missing from the new one fall back to their
        // defaults rather than keeping old values.
        this.json = json;
    }

    public int getVersion() {
        return json.optInt("version");
    }

    public boolean getShouldVerifyConnection() {
        return json.optBoolean("should_verify_connection");
    }

    public int getCheckTrafficTimeout() {
        // Passed as the timeout to every Tunnel connect and delay call.
        return json.optInt("check_traffic_timeout", 3000);
    }

    public int getCheckTrafficRetryCount() {
        // Counts retries after the first verify probe, so 2 means up to three probes.
        return json.optInt("check_traffic_retry_count", 2);
    }

    public boolean isTestModeOn() {
        return json.optBoolean("test_mode");
    }

    public boolean isDisconnectCheckerEnabled() {
        return json.optBoolean("disconnect_checker");
    }

    public boolean isForceDisconnectEnabled() {
        return json.optBoolean("force_disconnect");
    }

    public int getDisconnectInterval() {
        // Both intervals are milliseconds added to uptimeMillis by the network timer, so 0 means
        // the check runs right away.
        return json.optInt("disconnect_interval");
    }

    public int getForceDisconnectInterval() {
        return json.optInt("force_disconnect_interval");
    }

    public boolean isAdmobEnabled() {
        return json.optBoolean("admob_enabled");
    }

    public int getAdTimeout() {
        return json.optInt("ad_timeout");
    }

    /** The unit id of an ad kind; empty when the backend names none. */
    public String getAdUnit(String kind) {
        // For example, kind connecting reads the connecting_ad key.
        return json.optString(kind + "_ad");
    }

    public String getDownLink() {
        return json.optString("down_link");
    }

    public String getPrivacyUrl() {
        return json.optString("privacy_url");
    }

    public String getContactEmail() {
        return json.optString("contact_email");
    }
}
