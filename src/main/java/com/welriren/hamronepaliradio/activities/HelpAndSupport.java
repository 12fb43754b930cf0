/*
 * Shows the help layout and opens the RadioRequest screen from its request button; this screen
 * keeps no state.
 */
package com.welriren.hamronepaliradio.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.nav_items.RadioRequest;

/**
 * Help text, and the way to the radio request form.
 */
public class HelpAndSupport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);

        // The form opens on top, so backing out of it returns here.
        findViewById(R.id.btn_radio_request).setOnClickListener(v ->
                startActivity(new Intent(HelpAndSupport.this, RadioRequest.class)));
    }
}
