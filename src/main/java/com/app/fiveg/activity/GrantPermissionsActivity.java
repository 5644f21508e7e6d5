/*
 * Forwards its UUID extra to OpenVpnService after consent and finishes after the one result,
 * whatever that result is.
 */
package com.app.fiveg.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.app.fiveg.service.OpenVpnService;

/**
 * Asks Android for the VPN permission; once granted it starts OpenVpnService with the profile
 * UUID that it was given. Refused, it finishes without starting it.
 */
public class GrantPermissionsActivity extends Activity {

    private static final int REQUEST_VPN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent consent = VpnService.prepare(this);
        // prepare returns null when consent was already given, so the result is delivered directly
        // with no data instead of showing the system dialog.
        if (consent == null)
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        else
            startActivityForResult(consent, REQUEST_VPN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VPN && resultCode == RESULT_OK) {
            // The key is the package name plus ".UUID", the same key OpenVpnService.onStartCommand
            // reads. A missing extra is passed on as null, and the service then stops itself.
            String extra = getPackageName() + ".UUID";
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(extra, getIntent().getStringExtra(extra));
            startService(intent);
        }
        // Runs on refusal too, so this screen never stays open.
        finish();
    }
}
