package com.evrorex.mynewstand.magztervideoplayer;

/**
 * Provides common actions for VideoPlayer2.
 */
public interface PlayerActions {
    /**
     * stop and release take no arguments, so implementations must keep what prepare receives.
     */
    void prepare(VideoPlayer2 player, VideoPlayerView mCurrentPlayer, String dataSource);

    void stop();

    void release();
}
