/*
 * Wraps VideoView with two flags. prepared is set once the media is ready and cleared by a new
 * source or by stopPlayback. paused is set by pause and cleared by resume or by a new source.
 * Preparation starts playback at once and attaches a size listener to that MediaPlayer; completion
 * reports onVideoEnded with 0 and 0. Each event reaches the listener only when one is set.
 */
package com.evrorex.mynewstand.magztervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that starts its video once prepared and reports start, size changes, pause, stop
 * and end to its PlayerListener.
 */
public class VideoPlayerView extends VideoView {

    private PlayerEvents.PlayerListener listener;
    private boolean prepared;
    private boolean paused;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The size listener is attached here because the MediaPlayer is only reachable in
                // this callback, and a new one is attached on each preparation.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                        if (listener != null) listener.onVideoSizeChanged(width, height);
                    }
                });
                start();
                if (listener != null) listener.onVideoStarted();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) listener.onVideoEnded(0, 0);
            }
        });
    }

    public void setListener(PlayerEvents.PlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        prepared = false;
        paused = false;
        setVideoURI(Uri.parse(url));
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        if (listener != null) listener.onVideoPaused();
    }

    /**
     * Starts again where the video was paused.
     */
    @Override
    public void resume() {
        // A resume without an earlier pause does nothing, so it cannot start a video that was
        // never paused.
        if (paused) {
            start();
            paused = false;
            if (listener != null) listener.onVideoStarted();
        }
    }

    /**
     * Plays the video from its start.
     */
    public void restart() {
        // restart leaves paused unchanged and tells the listener nothing.
        seekTo(0);
        start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        prepared = false;
        if (listener != null) listener.onVideoStopped();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * setPrepared and setPaused change only the flags; playback itself is not touched.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
