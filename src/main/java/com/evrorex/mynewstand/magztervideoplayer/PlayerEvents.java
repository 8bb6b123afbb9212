package com.evrorex.mynewstand.magztervideoplayer;

/**
 * What a VideoPlayerView reports to the screen that shows it.
 */
public interface PlayerEvents {

    interface PlayerListener {
        void onVideoStarted();

        void onVideoProgress(int progress);

        void onVideoSizeChanged(int width, int height);

        void onVideoPaused();

        void onVideoStopped();

        void onVideoEnded(int repeat, int reset);
    }
}
