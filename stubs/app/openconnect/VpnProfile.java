/*
 * Stand-in for the OpenConnect client library, which no registry serves: a VPN profile, named by
 * its UUID.
 */
package app.openconnect;

import java.util.UUID;

public class VpnProfile {

    public final String hostname;
    private final UUID uuid = UUID.randomUUID();

    public VpnProfile(String hostname) {
        this.hostname = hostname;
    }

    public UUID getUUID() {
        return uuid;
    }
}
