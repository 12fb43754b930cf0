package com.welriren.hamronepaliradio.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.adapters.RecordAdapter;
import com.welriren.hamronepaliradio.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the recordings in the folder that MainActivity's recorder writes, and plays the one tapped.
 */
public class ActivityRecord extends AppCompatActivity {

    // RecordAdapter works on this same list, so a reload refills it in place.
    private final ArrayList<File> recordings = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private TextView txtCount;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        Toolbar toolbar = findViewById(R.id.toolbar_record);
        toolbar.setNavigationOnClickListener(v -> finish());

        txtCount = findViewById(R.id.txt_record_count);

        RecyclerView recyclerView = findViewById(R.id.rec_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this, recordings);
        // The position indexes the shared list, so a tap plays the file at that row as it is
        // listed now.
        recordAdapter.setItemClick((view, position) -> play(recordings.get(position)));
        // The adapter's callback reloads everything from disk. Its string argument is not used
        // here.
        recordAdapter.myclick(s -> loadRecordings());
        recyclerView.setAdapter(recordAdapter);

        // This first load comes after the adapter is set, so notifyDataSetChanged reaches the
        // RecyclerView.
        loadRecordings();
    }

    private void loadRecordings() {
        File dir;
        // The same folder as MainActivity's recordEvent writes to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(getExternalFilesDir(null) + Constant.RADIO_PATH);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + Constant.RADIO_PATH);
        }
        // The list is cleared before listing, so files deleted meanwhile drop out and nothing is
        // listed twice.
        recordings.clear();
        // listFiles gives null while nothing has been recorded and the folder does not exist yet.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files keep the order listFiles returns them in. No sorting is done here.
            Collections.addAll(recordings, files);
        }
        recordAdapter.notifyDataSetChanged();
        changeText();
    }

    // Setting a new item replaces the one playing, so only one recording plays at a time.
    private void play(File file) {
        // The player is built on the first tap and reused for every later one.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
        }
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        player.prepare();
        player.play();
    }

    /**
     * Called by RecordAdapter after a delete, as well as after each reload here.
     */
    public void changeText() {
        if (recordings.isEmpty()) {
            txtCount.setText(R.string.no_recordings);
        } else {
            // The count is filled into recordings_count, e.g. 3 files gives that string with 3.
            txtCount.setText(getString(R.string.recordings_count, recordings.size()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when nothing was played, since the player is built only on the first tap.
        if (player != null) {
            player.release();
        }
    }
}
