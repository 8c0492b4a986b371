/*
 * Shows the update layout as its own screen; home opens it when the config/app version is higher.
 */
package com.sydetia.skinbangbang;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
    }
}
