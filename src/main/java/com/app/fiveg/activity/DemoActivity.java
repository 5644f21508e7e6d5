/*
 * Main screen for a signed-in user that starts and stops an OpenConnect VPN tunnel, shows its
 * state and traffic counters, and rates the tunnel's speed once it is up. On each resume it binds
 * a fresh VPNConnector whose onUpdate callbacks drive updateStats and updateOpenConnectUI on the
 * UI thread, and it reloads the account's server configuration from the backend. Tapping the state
 * image calls connectVpn, which picks the next server from the stored list for the chosen network,
 * saves it and hands a VPN profile to GrantPermissionsActivity. The static flags on Application
 * (isOpenConnect, isConnected, isConnectAttempted) tie the click handler, the state switch and a
 * 10-second watchdog together; the watchdog retries with the next server while a connection stays
 * pending.
 */
package com.app.fiveg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import com.app.fiveg.Application;
import com.app.fiveg.R;
import com.app.fiveg.model.Server;
import com.app.fiveg.requestHandler.ApiUtils;
import com.app.fiveg.service.OpenVpnService;
import com.utils.Connectivity;
import com.utils.UserDefaults;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DemoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Radio buttons that pick which stored server list connectVpn reads; onCreate restores the
     * choice from UserDefaults.getNetwork().
     */
    private RadioButton du;
    private RadioButton etisalat;
    /**
     * Wall-clock bounds of the speed test download, written by measureBandwidth on the background
     * thread.
     */
    long testStartTime;
    Toolbar toolbar;
    ImageButton networkButton;
    LinearLayout statsLayout;
    private TextView tvSessionTime, tvDownVolume, tvUpVolume, tvDownSpeed, tvUpSpeed;
    private TextView tvRemainingDays;
    private TextView tvStatus;
    private TextView userName;
    ImageView stateImage;
    long testEndTime;
    /**
     * Limits the speed test to once per connection: set when state 5 starts a test, cleared again
     * by state 6.
     */
    boolean bandwidthTested = false;
    VPNConnector mConn;
    /**
     * Speed thresholds in the unit measureBandwidth returns; showBandwidth compares results
     * against the poor and average limits.
     */
    public int AVERAGE_BANDWIDTH = 550;
    public int GOOD_BANDWIDTH = 2000;
    public int POOR_BANDWIDTH = 150;
    /**
     * Picks which menu resource onCreateOptionsMenu inflates; each branch of updateOpenConnectUI
     * sets it and then calls invalidateOptionsMenu so the menu is rebuilt.
     */
    boolean showDisconnectMenu = false;
    ArrayList<Server> serverList = new ArrayList<>();
    String selectedServer;

    /**
     * Runs on the main thread; used only to post and cancel connectionWatchdog.
     */
    final Handler handler = new Handler();
    /**
     * Posted by scheduleTimeout 10 s after a pending state is reported; if the tunnel still is not
     * up, it stops the service and calls connectVpn, which moves on to the next server in the
     * list.
     */
    private Runnable connectionWatchdog = new Runnable() {
        public void run() {

            if (!Application.isConnected) {
                disconnectVpn();
                connectVpn();
                Log.e("timeout", "starting again");
            }

        }
    };

    /**
     * The three page helpers and openFaq open HtmlActivity with a different integer under the
     * "value" extra, which HtmlActivity reads to pick the page.
     */
    private void showDisclaimer() {
        Intent i = new Intent(this, HtmlActivity.class);
        i.putExtra("value", 1002);
        startActivity(i);
    }

    private void showPrivacyPolicy() {
        Intent i = new Intent(this, HtmlActivity.class);
        i.putExtra("value", 1001);
        startActivity(i);
    }

    private void showTerms() {
        Intent i = new Intent(this, HtmlActivity.class);
        i.putExtra("value", 1003);
        startActivity(i);
    }

    /**
     * Rebuilds serverList from either a JSON array of server objects or a plain comma-separated
     * list of addresses.
     */
    private void parseServerArray(String server) {
        serverList = new ArrayList<>();

        // The "[{" test picks the format: anything without it is treated as a comma list.
        if (server.contains("[{")) {
            try {
                JSONArray jsonArray = new JSONArray(server);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        Server server1 = new Server();
                        // getString and getInt throw when a key is missing; the catch below then
                        // stops parsing, and serverList keeps only the entries added before the
                        // bad one.
                        server1.ip = jsonObject.getString("ip");
                        server1.bundleName = jsonObject.getString("bundleName");
                        server1.ipName = jsonObject.getString("ipName");
                        server1.note = jsonObject.getString("note");
                        server1.typeTxt = jsonObject.getString("typeTxt");
                        server1.priority = jsonObject.getString("priority");
                        server1.config = jsonObject.getString("config");
                        server1.type = jsonObject.getInt("type");
                        serverList.add(server1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            String[] serverArray = server.split(",");
            for (int i = 0; i < serverArray.length; i++) {

                Server s = new Server();
                s.ip = serverArray[i];
                s.bundleName = "Server " + i;
                s.ipName = "Server " + i;
                s.note = "";
                s.typeTxt = "";
                s.priority = "";
                s.type = 0;
                s.config = "";
                serverList.add(s);
            }

        }

    }

    /**
     * Sends the login request to the stored reset URL with the saved credentials and device id;
     * any non-empty reply logs the user out, while an error is only printed.
     */
    private void resetURL() {

        final UserDefaults userDefaults = new UserDefaults(this.getApplicationContext());
        Observable<String> call = ApiUtils.getAPIService().login(userDefaults.getReseturl(), userDefaults.getUserName(), userDefaults.getPassword(), userDefaults.getUdid(), "84", "3");
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {

                if (response != null && !response.equalsIgnoreCase("")) {
                    logout();
                }
            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * Passes the profile's UUID under a package-qualified key to GrantPermissionsActivity, which
     * takes over starting the VPN for that profile.
     */
    private void startOpenConnectVPN(VpnProfile vp) {
        Intent intent = new Intent(this, GrantPermissionsActivity.class);
        intent.putExtra(getPackageName() + ".UUID", vp.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Maps the bound service's connection state onto the status text, the state image, the menu
     * and the watchdog; it returns early unless an OpenConnect attempt was made and the service is
     * bound.
     */
    final void updateOpenConnectUI(OpenVpnService service) {

        if (!Application.isOpenConnect)
            return;

        if (mConn == null || mConn.service == null)
            return;

        int connectionState = mConn.service.getConnectionState();

        Log.e("log", "--" + connectionState);
        switch (connectionState) {

            // States 1 and 3 change only the flags and the menu, not the text or image.
            case 1:
            case 3:

                Application.isConnected = false;
                showDisconnectMenu = true;
                invalidateOptionsMenu();
                break;

            case 4:

                // StartAnimVpnLoading, called next, overwrites this text with its own literal.
                tvStatus.setText(R.string.connecting);
                Application.isConnected = false;
                StartAnimVpnLoading();
                showDisconnectMenu = true;
                invalidateOptionsMenu();


                // Each report of state 4 posts another watchdog; cancelTimeout removes every
                // pending post of it at once.
                scheduleTimeout();

                break;

            case 5:

                tvStatus.setText(R.string.connected);
                Application.isConnected = true;
                StopAnimVpnLoading();
                cancelTimeout();
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_connected));
                showDisconnectMenu = true;
                invalidateOptionsMenu();

                // Runs the speed test only on the first report of state 5 after a disconnect, not
                // on every stats update.
                if (bandwidthTested == false) {
                    bandwidthTested = true;
                    new networkTest(getApplicationContext()).execute(new String[0]);
                }

                break;

            case 6:

                tvStatus.setText(R.string.disconnected);
                Application.isConnected = false;
                Application.isConnectAttempted = false;
                bandwidthTested = false;
                networkButton.setVisibility(View.INVISIBLE);
                StopAnimVpnLoading();
                cancelTimeout();
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_connect_icon));
                showDisconnectMenu = false;
                invalidateOptionsMenu();
                statsLayout.setVisibility(View.INVISIBLE);

                break;

        }
    }

    /**
     * Spins the state image forever: the runnable passes itself as the end action, so each 1.2 s,
     * 360 degree linear turn starts the next.
     */
    public void StartAnimVpnLoading() {

        tvStatus.setText("Connecting VPN");
        stateImage.setImageResource(R.drawable.ic_loading);

        final Runnable r = new Runnable() {
            public void run() {
                stateImage.animate().rotationBy(360).withEndAction(this).setDuration(1200)
                        .setInterpolator(new LinearInterpolator()).start();
            }
        };

        r.run();
    }

    /**
     * Cancelling the animator stops the loop, because a view animator's end action runs only when
     * the animation ends normally, not when it is cancelled; the rotation is then reset to
     * upright.
     */
    public void StopAnimVpnLoading() {

        stateImage.clearAnimation();
        stateImage.animate().cancel();
        stateImage.setRotation(0f);
    }

    /**
     * Shows elapsed session time, per-interval speeds from deltaStats and running totals from
     * newStats, but only while connected and after the connector has marked its stats valid;
     * otherwise the stats panel is hidden.
     */
    void updateStats(OpenVpnService service) {

        if (Application.isConnected && mConn.statsValid) {
            try {
                statsLayout.setVisibility(View.VISIBLE);
                tvSessionTime.setText(OpenVpnService.formatElapsedTime(service.startTime.getTime()));
                tvUpSpeed.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.txBytes, true));
                tvUpVolume.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false));
                tvDownSpeed.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.rxBytes, true));
                tvDownVolume.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false));
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            try {
                statsLayout.setVisibility(View.INVISIBLE);


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Modal alert with the app name as title; the only way to close it is the OK button.
     */
    void showMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app));
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                })
                .setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The tag holds the rating text set by showBandwidth, so before any test finishes it is null
     * and the tap does nothing.
     */
    void onNetworkButtonClick() {

        if (networkButton.getTag() == null)
            return;
        showMessage(networkButton.getTag().toString());

    }

    /**
     * Raw AsyncTask that downloads a fixed image through the tunnel and rates the speed; it is
     * started with an empty String array, so the cast in doInBackground receives that same array.
     */
    private class networkTest extends AsyncTask {
        Context context;

        public networkTest(Context context) {

            this.context = context;
        }

        /**
         * Results at or below 150 are Bad, 151–550 Average and above 550 Good. A failed test
         * returns "0" and is rated Bad.
         */
        protected void showBandwidth(final String result) {
            super.onPostExecute(result);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("res", result);
                        if (Integer.parseInt(result) <= POOR_BANDWIDTH) {
                            networkButton.setTag("Bad Network");
                            networkButton.setBackgroundResource(R.drawable.ic_bad);
                        } else if (Integer.parseInt(result) > POOR_BANDWIDTH && Integer.parseInt(result) <= AVERAGE_BANDWIDTH) {
                            networkButton.setTag("Average Network");
                            networkButton.setBackgroundResource(R.drawable.ic_average);
                        } else if (Integer.parseInt(result) > AVERAGE_BANDWIDTH) {
                            networkButton.setTag("Good Network");
                            networkButton.setBackgroundResource(R.drawable.ic_good);
                        }

                        networkButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Downloads the whole file into memory byte by byte and turns size and elapsed time into a
         * whole-number rate, returned as a string; a non-200 reply or any exception leaves the
         * result at "0".
         */
        protected String measureBandwidth(String... strings) {

            long fileSize = 0;
            int speedKb = 0;
            HttpURLConnection connection = null;
            try {
                // The timer starts before the connection opens, so connection setup counts toward
                // the elapsed time.
                testStartTime = System.currentTimeMillis();
                URL url = new URL("https://thewallpaper.co//wp-content/uploads/2016/10/very-high-resolution-images-for-desktop-cool-mac-windows-2560x1600.jpg");
                connection = (HttpURLConnection) url.openConnection();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    int c;
                    while ((c = in.read()) != -1) {
                        bos.write(c);
                    }
                    bos.close();
                    fileSize = bos.size();
                    testEndTime = System.currentTimeMillis();
                    long diffSeconds = (testEndTime - testStartTime) / 1000;
                    // downloads shorter than a second count as one second
                    if (diffSeconds == 0)
                        diffSeconds = 1;
                    long dataSize = fileSize / 1024;
                    // Integer division throughout: 3,145,728 bytes in 4,500 ms gives dataSize 3072
                    // and diffSeconds 4, so 3072 / 4 = 768, times 8 = 6144, which rates as Good.
                    speedKb = (int) (Math.round((dataSize / diffSeconds) * 8 * 100.0) / 100.0);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();

            }
            return "" + speedKb;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the background thread; onPostExecute then delivers the string to
            // showBandwidth on the UI thread.
            return measureBandwidth((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBandwidth((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Stores the chosen address as the server setting the VPN code reads, then reuses the first
     * saved profile or creates one from the literal shown, and starts the permission flow for it.
     */
    void connectToServer(String server) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setAnyConnectServer(server);
        userDefaults.save();

        VpnProfile vp = null;


        if (ProfileManager.getProfiles().size() > 0)
            vp = ProfileManager.getProfiles().iterator().next();
        else
            vp = ProfileManager.create("1.1.1.1");

        startOpenConnectVPN(vp);

    }

    /**
     * Requires network access and a selected radio button; it saves the network choice and then
     * takes the next address from that network's comma-separated list.
     */
    void connectVpn() {

        if (Connectivity.isConnected(getApplicationContext())) {

            int position = 0;
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            String server;

            if (etisalat.isChecked()) {

                userDefaults.setNetwork(0);
                server = userDefaults.getEtisalatServerList();

            } else if (du.isChecked()) {

                userDefaults.setNetwork(1);
                server = userDefaults.getDUServerList();
            } else {
                Toast.makeText(getApplicationContext(), "Please select network", Toast.LENGTH_SHORT).show();
                return;
            }
            userDefaults.save();

            String[] selectedServerArray = server.split(",");
            position = userDefaults.getSelectedServerPosition();
            // The stored position is advanced before use, so the order rotates: with "a,b,c" a
            // stored 0 picks "b", and a stored 2 becomes 3, wraps to 0 and picks "a".
            position++;
            if (position >= selectedServerArray.length)
                position = 0;
            userDefaults.setSelectedServerPosition(position);
            userDefaults.save();
            selectedServer = selectedServerArray[position];
            // Set before the connection starts, so a tap on the state image now asks to disconnect
            // instead of connecting again.
            Application.isConnectAttempted = true;

            Log.e("selectedServer", "--" + selectedServer);

            // updateOpenConnectUI does nothing until this flag is set.
            Application.isOpenConnect = true;
            connectToServer(selectedServer);


        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    void openAbout() {
        Intent i = new Intent(DemoActivity.this, About.class);
        startActivity(i);
    }

    void openFaq() {
        Intent i = new Intent(this, HtmlActivity.class);
        i.putExtra("value", 1005);
        startActivity(i);
    }

    /**
     * Logout first stops the tunnel and then clears the login, so no session is left running after
     * the screen is finished.
     */
    void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm!!");
        builder.setMessage("Are you sure want to log out!!");
        builder.setPositiveButton("Logout", (dialog, which) -> {

            dialog.dismiss();
            disconnectVpn();
            logout();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons exist only after show(), so the accent color is applied after it.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    void confirmDisconnect() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm!!");
        builder.setMessage("Are you sure want to disconnect Vpn!!");
        builder.setPositiveButton("Disconnect", (dialog, which) -> {

            dialog.dismiss();
            disconnectVpn();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Loads the account config with the saved credentials; response_code "1" with a non-empty
     * ip_bundle array stores the server list, both network servers, remaining days and validity,
     * then shows expiry and user name, while any other code shows the server's message and logs
     * out.
     */
    void fetchServerConfig() {

        final UserDefaults userDefaults = new UserDefaults(this.getApplicationContext());
        Observable<String> call = ApiUtils.getAPIService().login(userDefaults.getConfigURL(), userDefaults.getUserName(), userDefaults.getPassword(), userDefaults.getUdid(), "84", "3");
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {

                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.getString("response_code");

                        if (responseCode.equals("1")) {


                            String serverIP = jsonObject.getString("server_ip");
                            String serverIP_DU = jsonObject.getString("server_ip_du");
                            String expireInDays = jsonObject.getString("expire_in_days");
                            String validityDate = jsonObject.getString("validity_date");
                            // getJSONArray throws when the key is missing; the catch below then
                            // leaves the stored settings unchanged.
                            JSONArray serverList = jsonObject.getJSONArray("ip_bundle");

                            if (serverList != null && serverList.length() > 0) {

                                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                                userDefaults.setServerList(serverList.toString());
                                userDefaults.setServer(serverIP);
                                userDefaults.setDuServer(serverIP_DU);
                                userDefaults.setRemainingDays(expireInDays);
                                userDefaults.setValidity(validityDate);
                                userDefaults.save();

                                // A new UserDefaults reads back the values just saved, so the
                                // screen shows what was stored.
                                UserDefaults ud = new UserDefaults(getApplicationContext());

                                tvRemainingDays.setText("Expiry: " + ud.getValidity());
                                userName.setText(ud.getUserName());
                            }

                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            logout();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Safe to call while unbound: the service call is skipped, but the spinner is still stopped.
     */
    void disconnectVpn() {

        if (mConn != null && mConn.service != null) {
            mConn.service.stopVPN();
        }
        StopAnimVpnLoading();
    }

    /**
     * Clears the logged-in flag, opens LoginActivity and finishes this activity so back does not
     * return here.
     */
    void logout() {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setLoggedIn(false);
        userDefaults.save();
        Intent i = new Intent(DemoActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    void scheduleTimeout() {
        handler.postDelayed(connectionWatchdog, 10000);
    }

    void cancelTimeout() {
        if (handler != null)
            handler.removeCallbacks(connectionWatchdog);
    }

    /**
     * Shows the app name and version in the toolbar, binds the views, restores the saved network
     * choice and wires the two click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String title = getResources().getString(R.string.app) + " (V" + version + ")";
            toolbar_title.setText(title);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            toolbar_title.setText(R.string.app);
        }


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        tvRemainingDays = findViewById(R.id.tv_remaining_days);
        networkButton = findViewById(R.id.networkbtn);
        tvSessionTime = findViewById(R.id.tv_session_time);
        tvDownVolume = findViewById(R.id.tv_down_vol);
        tvUpVolume = findViewById(R.id.tv_up_vol);
        tvDownSpeed = findViewById(R.id.tv_down_speed);
        tvUpSpeed = findViewById(R.id.tv_up_speed);
        statsLayout = findViewById(R.id.stats);
        statsLayout.setVisibility(View.INVISIBLE);
        stateImage = findViewById(R.id.img_state);
        tvStatus = findViewById(R.id.tv_status);
        userName = findViewById(R.id.username);
        etisalat = findViewById(R.id.eti);
        du = findViewById(R.id.du);

        UserDefaults ud = new UserDefaults(this.getApplicationContext());
        tvRemainingDays.setText("Expiry: " + ud.getValidity());
        userName.setText(ud.getUserName());

        // Network 0 restores the etisalat button; any other stored value selects du.
        if (ud.getNetwork() == 0) {
            etisalat.setChecked(true);
            du.setChecked(false);
        } else {
            etisalat.setChecked(false);
            du.setChecked(true);
        }

        // One button for both actions: while an attempt is pending or up it asks to disconnect,
        // otherwise it starts connectVpn.
        stateImage.setOnClickListener((v) -> {
            if (Application.isConnectAttempted || Application.isConnected) {
                confirmDisconnect();
            } else {
                connectVpn();
            }

        });

        networkButton.setOnClickListener((v) -> {

            onNetworkButtonClick();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (showDisconnectMenu)
            getMenuInflater().inflate(R.menu.customer_menu, menu);
        else
            getMenuInflater().inflate(R.menu.customer_menu_without_disconnect, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_about:
                openAbout();
                break;

            case R.id.menu_disconnect:
                confirmDisconnect();
                break;

            case R.id.menu_sub:
                break;

            case R.id.menu_account:
                break;

            case R.id.menu_faq:
                openFaq();
                break;

            case R.id.menu_refund_policy:
                break;

            case R.id.menu_policy:
                showPrivacyPolicy();
                break;

            case R.id.menu_terms:
                showTerms();
                break;

            case R.id.menu_disclaimer:
                showDisclaimer();
                break;

            case R.id.menu_reset:
                resetURL();
                break;

            case R.id.menu_logout:
                confirmLogout();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onPause() {

        // mConn is always set by onResume, which the lifecycle runs before every onPause, so the
        // connector built there is released here.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new connector is built on every resume; its onUpdate callbacks arrive off the main
        // thread, so UI work is posted with runOnUiThread.
        mConn = new VPNConnector(this, true) {

            @Override
            public void onUpdate(OpenVpnService openVpnService) {

                runOnUiThread(() -> {

                    if (Application.isOpenConnect){
                        // Stats refresh only in state 5, before the state switch runs, so a drop
                        // out of that state does not update them.
                        if (mConn.service.getConnectionState() == 5) {
                            updateStats(openVpnService);
                        }
                    }
                    updateOpenConnectUI(openVpnService);
                });
            }
        };

        // Reloads the account config on every resume, so a rejected account is logged out when it
        // returns to this screen.
        fetchServerConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
