/*
 * Shows the uuu layout; there is no further behaviour in this activity.
 */
package com.velvelin.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class uuu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uuu);
    }
}
