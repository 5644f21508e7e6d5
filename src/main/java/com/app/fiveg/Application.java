/*
 * Static flags that activities and the VPN service read and write. AppTest resets all three before
 * each test.
 */
package com.app.fiveg;

/**
 * The app's Application class, holding the connection flags that the screens and the VPN share.
 */
public class Application extends android.app.Application {

    public static boolean isConnected = false;
    public static boolean isOpenConnect = false;
    public static boolean isConnectAttempted = false;
}
