/*
 * Adds a network address to BasePrinter. The constructor forwards every other argument unchanged
 * to the base constructor and keeps the IP address and port, which subclasses read directly and
 * callers read through the getters.
 */
package it.solvatia.rtextractor.classes.printers;

import android.content.Context;

public abstract class BaseIPPrinter extends BasePrinter {

    protected int port;
    protected String ipAddress;

    public BaseIPPrinter(Context context, String ipAddress, int port, String username, String password, boolean logActive, boolean blockSendData, int lineMaxLength, Object printLockObject, boolean telematicEcr) {
        super(context, username, password, logActive, blockSendData, lineMaxLength, printLockObject, telematicEcr);
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
