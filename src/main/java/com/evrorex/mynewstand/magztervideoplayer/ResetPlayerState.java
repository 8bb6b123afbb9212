/*
 * Transition step from IDLE to SETTING_NEW_PLAYER whose action asks the state holder to set a null
 * player for the view captured at construction.
 */
package com.evrorex.mynewstand.magztervideoplayer;

public class ResetPlayerState extends PlayerState {
    private final VideoPlayerView playerView;
    private final PlayerStateHolder stateHandler;

    public ResetPlayerState(VideoPlayer2 player, VideoPlayerView view, PlayerStateHolder stateHandler) {
        super(view, stateHandler);
        this.playerView = view;
        this.stateHandler = stateHandler;
    }

    @Override
    protected void performAction(VideoPlayerView mCurrentPlayer) {
        // Acts on the view stored in the constructor, not on the method argument.
        stateHandler.setPlayer(null,playerView);
    }

    @Override
    protected PlayerStatus getFromState() {
        return PlayerStatus.IDLE;
    }

    @Override
    protected PlayerStatus getToState() {
        return PlayerStatus.SETTING_NEW_PLAYER;
    }

    @Override
    public String toString() {
        return ResetPlayerState.class.getSimpleName() + ", mCurrentPlayer " + playerView;
    }
}
