/*
 * Sends a tap on log in to login_activity and a tap on sign up to signup_activity. This screen
 * stays open underneath, so finishing either one returns here.
 */
package com.velvelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First screen when no user is stored: leads to log in and to sign up.
 */
public class welcome extends AppCompatActivity implements View.OnClickListener {
    Button welcome_login, welcome_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initialized();
        welcome_login.setOnClickListener(this);
        welcome_signup.setOnClickListener(this);
    }

    private void initialized() {
        welcome_login = findViewById(R.id.welcome_login);
        welcome_signup = findViewById(R.id.welcome_signup);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons and tells them apart by view id; any other view id is
        // ignored.
        if (view.getId() == R.id.welcome_login) {
            startActivity(new Intent(this, login_activity.class));
        } else if (view.getId() == R.id.welcome_signup) {
            startActivity(new Intent(this, signup_activity.class));
        }
    }
}
