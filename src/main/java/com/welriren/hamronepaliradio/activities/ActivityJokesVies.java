/*
 * Fills the title and text views from the joke in the launching intent, and closes on the back
 * control; the screen keeps nothing beyond its views.
 */
package com.welriren.hamronepaliradio.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.models.ItemJokes;

/**
 * Shows one joke, passed by FragmentJokes as the Parcelable extra "MyJokes".
 */
public class ActivityJokesVies extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jokes_vies);

        // Precondition: the launching intent carries this extra, since its getters are called two
        // lines down without a check.
        ItemJokes itemJokes = getIntent().getParcelableExtra("MyJokes");
        TextView title = findViewById(R.id.jokes_view_title);
        TextView text = findViewById(R.id.jokes_view_text);
        title.setText(itemJokes.getJokes_title());
        text.setText(itemJokes.getJokes());

        findViewById(R.id.jokes_view_back).setOnClickListener(v -> finish());
    }
}
