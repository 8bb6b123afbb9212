package com.evrorex.mynewstand.magztervideoplayer;

/**
 * Interface to get/set the current 'playback' state.
 */
public interface PlayerStateHolder {
    /**
     * ResetPlayerState passes a null player here, so implementations must accept null.
     */
    void setPlayer(VideoPlayer2 videoPlayerP, VideoPlayerView mCurrentPlayer);

    PlayerStatus getState();

    void setState(VideoPlayerView mCurrentPlayer, PlayerStatus state);
}
