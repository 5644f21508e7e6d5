/*
 * Builds the about screen in code as one padded TextView that shows the app name and then a
 * version line read from the package manager.
 */
package com.app.fiveg.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.app.fiveg.R;

/**
 * The app's name and version.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.app);
        // If the package lookup fails, the screen still shows the name alone, and the exception is
        // only printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            text.append("\nVersion " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(text);
    }
}
