package com.evrorex.mynewstand.magztervideoplayer;

/**
 * A step that hands a new video to the view: from SETTING_DATA_SOURCE to DATA_SOURCE_SET.
 */
public abstract class ViewPlayerState extends PlayerState {

    protected ViewPlayerState(VideoPlayerView view, PlayerStateHolder holder) {
        super(view, holder);
    }

    @Override
    protected PlayerStatus getFromState() {
        return PlayerStatus.SETTING_DATA_SOURCE;
    }

    @Override
    protected PlayerStatus getToState() {
        return PlayerStatus.DATA_SOURCE_SET;
    }
}
