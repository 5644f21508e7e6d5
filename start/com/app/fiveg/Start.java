/*
 * Provides the shared server startup and a Robolectric entry point that runs a scripted session
 * and prints each screen. startStandIns is synchronized and guarded by a static flag, so the
 * account server and both gateways start once per JVM, whichever of Start or AppTest calls it
 * first.
 */
package com.app.fiveg;

import android.widget.EditText;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import standin.Gateway;

/**
 * Starts the app under Robolectric, its Android host here, with the stand-ins that it needs from
 * stubs/: the account server on localhost:8090 and the VPN gateway on localhost:4443 and 4444.
 * It prints the screen, then does the steps of -Dsteps, separated by ';', printing the screen after
 * each: "view_id" taps a view, "view_id=text" types into a field, "menu:item_id" picks a menu
 * item, "ok" taps the dialog's positive button, "wait:N" lets N seconds pass.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Static, so the flag lasts across tests in the same JVM.
     */
    private static boolean standInsStarted = false;

    public static synchronized void startStandIns() throws Exception {
        if (!standInsStarted) {
            AccountServer.start(8090, Paths.get("stubs/standin/accounts.txt"));
            Gateway.start(4443);
            Gateway.start(4444);
            standInsStarted = true;
        }
    }

    @Test
    public void start() throws Exception {
        startStandIns();
        Host host = new Host();
        System.out.println(host.screen());
        // Without -Dsteps, the split yields one empty step, which is skipped, so only the first
        // screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank())
                continue;
            // The prefixes are tested before '=', and for typing, everything after the first '='
            // is typed whole, so the typed text may itself contain '='.
            if (step.startsWith("menu:"))
                host.menu(step.substring(5));
            else if (step.startsWith("wait:"))
                host.pass(Integer.parseInt(step.substring(5)));
            else if (step.equals("ok"))
                host.ok();
            else if (step.contains("="))
                ((EditText) host.view(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            else
                host.click(step);
            // The screen is printed after the step's own settle has run.
            System.out.println("> " + step + "\n" + host.screen());
        }
        // Stopping the service ends the VPN engine before the test returns.
        host.close();
    }
}
