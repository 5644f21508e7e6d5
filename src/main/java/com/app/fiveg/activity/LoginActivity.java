/*
 * Stores whatever credentials are typed, marks the account as signed in and hands off to
 * DemoActivity. Nothing is checked here.
 */
package com.app.fiveg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.app.fiveg.R;
import com.utils.UserDefaults;

/**
 * The launcher. Signed in, it opens the main screen at once; signed out, it shows the sign-in
 * form. The account server's answer to the main screen's refresh accepts or refuses the
 * credentials.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // Returning before setContentView means a signed-in user never sees the form.
        if (userDefaults.isLoggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText userName = findViewById(R.id.et_username);
        final EditText password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener((v) -> {
            // Only the user name is trimmed; the password is stored exactly as typed.
            userDefaults.setUserName(userName.getText().toString().trim());
            userDefaults.setPassword(password.getText().toString());
            userDefaults.setLoggedIn(true);
            // The setters only stage the changes, so save must run before DemoActivity reads them
            // through its own UserDefaults.
            userDefaults.save();
            openMain();
        });
    }

    private void openMain() {
        startActivity(new Intent(this, DemoActivity.class));
        // finish removes the sign-in screen, so Back from the main screen does not return to the
        // form.
        finish();
    }
}
