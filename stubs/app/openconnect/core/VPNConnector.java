/*
 * Stand-in for the OpenConnect client library, which no registry serves: binds to OpenVpnService
 * while it lives and calls onUpdate on every state change and, while bound, once a second with
 * fresh traffic stats.
 */
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.app.fiveg.service.OpenVpnService;

public abstract class VPNConnector {

    public static class Stats {
        public long txBytes, rxBytes;
    }

    public OpenVpnService service;
    /** False until the first second's sample is taken. */
    public boolean statsValid = false;
    /** Running totals. */
    public Stats newStats = new Stats();
    /** The change over the last second. */
    public Stats deltaStats = new Stats();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Stats stats = new Stats();
            stats.txBytes = service.getTxBytes();
            stats.rxBytes = service.getRxBytes();
            deltaStats.txBytes = stats.txBytes - newStats.txBytes;
            deltaStats.rxBytes = stats.rxBytes - newStats.rxBytes;
            newStats = stats;
            statsValid = true;
            onUpdate(service);
            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof OpenVpnService.LocalBinder))
                return;
            service = ((OpenVpnService.LocalBinder) binder).getService();
            newStats.txBytes = service.getTxBytes();
            newStats.rxBytes = service.getRxBytes();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
            handler.postDelayed(tick, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacks(tick);
            service = null;
        }
    };

    /**
     * @param activity whether the connector serves a screen; it binds the same either way.
     */
    public VPNConnector(Context context, boolean activity) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, 0);
    }

    public abstract void onUpdate(OpenVpnService service);

    /** The stand-in engine asks the user nothing, so there is no dialog to stop. */
    public void stopActiveDialog() {
    }

    public void unbind() {
        handler.removeCallbacks(tick);
        if (service != null)
            service.removeConnector(this);
        service = null;
        context.unbindService(connection);
    }
}
