/*
 * Runs one Engine at a time on its own thread and relays the Engine's state callbacks to
 * listeners. onStartCommand stops any previous Engine, then builds a new one whose callback is
 * setConnectionState, and starts it. That callback stamps startTime on connect and notifies each
 * VPNConnector. Screens bind through LocalBinder, register as connectors and poll the byte
 * counters, and the static helpers format the time and byte figures they show.
 */
package com.app.fiveg.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateUtils;

import app.openconnect.core.Engine;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import com.utils.UserDefaults;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's VpnService. Started with a profile UUID, it connects on a worker thread to the server
 * that UserDefaults holds. States: 1 authenticating, 3 authenticated, 4 connecting, 5 connected,
 * 6 disconnected; every change reaches the bound VPNConnectors.
 */
public class OpenVpnService extends VpnService {

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    public Date startTime;
    /**
     * volatile because the engine thread writes it and the main thread reads it.
     */
    private volatile int connectionState = 0;
    /**
     * Replaced on each start. Readers copy it to a local first, so the null check and the use see
     * the same Engine.
     */
    private volatile Engine engine;
    /**
     * Copy-on-write, so the engine thread can iterate while screens add or remove connectors.
     */
    private final List<VPNConnector> connectors = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + ".UUID");
        // With no matching profile, the service stops itself for this startId and no Engine is
        // created.
        if (ProfileManager.get(uuid) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Stopping the current Engine first means a restart does not leave the old one running.
        stopVPN();
        // Read once here, so a server chosen later only takes effect on the next start.
        final String server = new UserDefaults(this).getAnyConnectServer();
        final Engine newEngine = new Engine(this::setConnectionState);
        engine = newEngine;
        // Engine.run blocks, so it runs on its own named thread. START_NOT_STICKY means Android
        // does not recreate the service after its process is killed.
        new Thread(() -> newEngine.run(server), "openconnect").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    public void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    public void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    private void setConnectionState(int state) {
        // Called on the engine thread, so connectors are notified off the main thread. startTime
        // is reset on every change to 5, so a reconnect restarts the session clock.
        if (state == 5)
            startTime = new Date();
        connectionState = state;
        for (VPNConnector connector : connectors)
            connector.onUpdate(this);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public long getTxBytes() {
        Engine e = engine;
        return e == null ? 0 : e.txBytes;
    }

    public long getRxBytes() {
        Engine e = engine;
        return e == null ? 0 : e.rxBytes;
    }

    public void stopVPN() {
        Engine e = engine;
        // Only signals the Engine. The field keeps the stopped Engine, so the byte counters stay
        // readable afterwards.
        if (e != null)
            e.stop();
    }

    /** The time since start, a System.currentTimeMillis() value, as MM:SS or H:MM:SS. */
    public static String formatElapsedTime(long start) {
        // For a start 65 seconds ago, 65 is passed and "01:05" comes back.
        return DateUtils.formatElapsedTime((System.currentTimeMillis() - start) / 1000);
    }

    /**
     * speed: the bytes of one second as a bit rate ("1.5 kbit/s"); otherwise a byte count
     * ("1.5 KiB").
     */
    public static String humanReadableByteCount(long bytes, boolean speed) {
        // For a speed of 200 bytes: 1600 bits, exp 1, giving "1.6 kbit/s". For a volume of 1536
        // bytes: exp 1, giving "1.5 KiB". Values below one unit print whole, such as "0 B".
        long value = speed ? bytes * 8 : bytes;
        int unit = speed ? 1000 : 1024;
        String suffix = speed ? "bit/s" : "B";
        if (value < unit)
            return value + " " + suffix;
        int exp = (int) (Math.log(value) / Math.log(unit));
        // exp - 1 indexes the prefix letters, so exp 1 gives k or K. Decimal prefixes get no 'i'
        // and binary ones do.
        String prefix = speed ? "kMGTPE".charAt(exp - 1) + "" : "KMGTPE".charAt(exp - 1) + "i";
        return String.format(Locale.US, "%.1f %s%s", value / Math.pow(unit, exp), prefix, suffix);
    }
}
