package com.welriren.hamronepaliradio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack that plays what it was given in real time while playing, as a device's does. Robolectric's counts
 * every written frame as played at once, even while paused: ExoPlayer then runs ahead of a paced radio stream and,
 * once it has had to buffer again, never gets ready.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playedNanos;
    private long sinceNanos;

    @Override
    @Implementation
    protected void play() {
        super.play();
        // Time counts from play(); flush(), pause and later reads move this mark on.
        sinceNanos = System.nanoTime();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        // Flushing drops the written frames, so nothing counts as played.
        playedNanos = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = System.nanoTime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            playedNanos += now - sinceNanos;
        }
        // The mark moves even while paused, so paused time is never added after a later play().
        sinceNanos = now;
        long written = super.getPlaybackHeadPosition();
        // Never ahead of what was written: at 44,100 Hz, 22,050 written frames cap play at 0.5 s.
        playedNanos = Math.min(playedNanos, written * 1_000_000_000L / track.getSampleRate());
        return (int) (playedNanos * track.getSampleRate() / 1_000_000_000L);
    }
}
