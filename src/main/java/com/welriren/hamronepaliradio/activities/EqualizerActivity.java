/*
 * Builds the equalizer screen at run time: an on/off switch and, for each band the platform
 * equalizer reports, a frequency label and a seek bar. The equalizer and the player it was made
 * for are static, so the screen reuses them while Constant.simpleExoPlayer stays the same object,
 * and replaces the equalizer when that player changes. Constant.simpleExoPlayer must be set before
 * this screen opens, because its audio session id is read here.
 */
package com.welriren.hamronepaliradio.activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welriren.hamronepaliradio.Equalizer.SwitchButton;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.utils.Constant;

public class EqualizerActivity extends AppCompatActivity {

    // One equalizer on the playing player's audio session, kept after the screen closes so that
    // what the user set stays in effect; a new player (with a new session) gets a new one.
    private static Equalizer equalizer;
    /**
     * The player the static equalizer was made for, compared by identity in onCreate.
     */
    private static SimpleExoPlayer equalizedPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Reference comparison, so a rebuilt player object counts as a change even if its session
        // id is the same; the old equalizer is released before the new one replaces it.
        if (equalizedPlayer != Constant.simpleExoPlayer) {
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, Constant.simpleExoPlayer.getAudioSessionId());
            equalizedPlayer = Constant.simpleExoPlayer;
        }

        SwitchButton switchEqualizer = findViewById(R.id.switch_equalizer);
        switchEqualizer.setChecked(equalizer.getEnabled());
        switchEqualizer.setOnCheckedChangeListener((switchView, isChecked) -> equalizer.setEnabled(isChecked));

        LinearLayout lytBands = findViewById(R.id.lyt_equalizer_bands);
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            final short band = i;

            TextView txtFrequency = new TextView(this);
            // getCenterFreq is in milliHertz.
            txtFrequency.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            txtFrequency.setTextColor(ContextCompat.getColor(this, R.color.black));
            lytBands.addView(txtFrequency);

            // Progress 0..max stands for the levels minLevel..maxLevel (millibels). A bar starts at
            // its band's current level.
            SeekBar seekBar = new SeekBar(this);
            // E.g. a range of -1500..1500 millibels gives max 3000; a band at level 0 starts at
            // progress 1500, and dragging to 2000 sets level 500.
            seekBar.setMax(range[1] - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires on programmatic setProgress, but setMax and setProgress run
                    // before the listener is attached, so building the bars writes no levels.
                    equalizer.setBandLevel(band, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            lytBands.addView(seekBar);
        }
    }
}
