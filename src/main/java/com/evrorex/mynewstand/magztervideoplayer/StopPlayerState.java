/*
 * Transition step from STOPPING to STOPPED whose action stops playback on the view passed to it.
 */
package com.evrorex.mynewstand.magztervideoplayer;

/**
 * Stops playback on the given player view.
 */
public class StopPlayerState extends PlayerState {
    public StopPlayerState(VideoPlayerView player, PlayerStateHolder stateHandler) {
        super(player, stateHandler);
    }

    @Override
    protected void performAction(VideoPlayerView mCurrentViewPlayer) {
        // Unlike ResetPlayerState, this acts on the argument rather than on a stored view.
        mCurrentViewPlayer.stopPlayback();
    }

    @Override
    protected PlayerStatus getFromState() {
        return PlayerStatus.STOPPING;
    }

    @Override
    protected PlayerStatus getToState() {
        return PlayerStatus.STOPPED;
    }
}
