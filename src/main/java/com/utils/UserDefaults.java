/*
 * Wraps one private SharedPreferences file named "UserDefaults". Getters read committed values,
 * while setters stage changes on one Editor that lasts as long as the instance. A getter does not
 * see a staged value until save runs, and each instance has its own Editor, so changes must be
 * saved from the instance that staged them. LoginActivity, OpenVpnService and the tests each
 * create their own instances.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings. Setters only collect the change; save() writes them all at once.
 */
public class UserDefaults {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public UserDefaults(Context context) {
        preferences = context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void save() {
        // commit writes synchronously, so a value saved here can be read at once by any other
        // instance.
        editor.commit();
    }

    /** The account server's config URL; the default is the account server's stand-in on this machine. */
    public String getConfigURL() {
        return preferences.getString("config_url", "http://localhost:8090/config");
    }

    public String getReseturl() {
        return preferences.getString("reset_url", "http://localhost:8090/reset");
    }

    public String getUserName() {
        // Returns an empty string, never null, when nothing is stored; the other String getters
        // with "" defaults behave the same way.
        return preferences.getString("user_name", "");
    }

    public void setUserName(String userName) {
        editor.putString("user_name", userName);
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        editor.putString("password", password);
    }

    /** Made once and kept for the install. */
    public String getUdid() {
        // The first call creates a random UUID and commits it at once through a separate editor,
        // so the id persists even if save is never called.
        String udid = preferences.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("logged_in", loggedIn);
    }

    public void setServerList(String serverList) {
        editor.putString("server_list", serverList);
    }

    /** The Etisalat servers as a comma list. */
    public void setServer(String server) {
        editor.putString("server", server);
    }

    public String getEtisalatServerList() {
        return preferences.getString("server", "");
    }

    /** The du servers as a comma list. */
    public void setDuServer(String server) {
        editor.putString("du_server", server);
    }

    public String getDUServerList() {
        return preferences.getString("du_server", "");
    }

    public void setRemainingDays(String remainingDays) {
        editor.putString("remaining_days", remainingDays);
    }

    public String getValidity() {
        return preferences.getString("validity", "");
    }

    public void setValidity(String validity) {
        editor.putString("validity", validity);
    }

    /** The server that OpenVpnService connects to. */
    public String getAnyConnectServer() {
        // Empty until setAnyConnectServer and save run. OpenVpnService passes whatever this
        // returns to Engine.run.
        return preferences.getString("any_connect_server", "");
    }

    public void setAnyConnectServer(String server) {
        editor.putString("any_connect_server", server);
    }

    /** 0 Etisalat, 1 du. */
    public int getNetwork() {
        // Returns 0 when the value was never set.
        return preferences.getInt("network", 0);
    }

    public void setNetwork(int network) {
        editor.putInt("network", network);
    }

    public int getSelectedServerPosition() {
        return preferences.getInt("selected_server_position", 0);
    }

    public void setSelectedServerPosition(int position) {
        editor.putInt("selected_server_position", position);
    }
}
