package com.evrorex.mynewstand.magztervideoplayer;

/**
 * One player shared by several video views: prepare hands a new video to a view (the view that
 * played before is stopped by release), and the listener is told after each action.
 */
public class VideoPlayer2 implements PlayerActions, PlayerStateHolder {

    private final VideoEventListener listener;
    private VideoPlayerView currentView;
    private PlayerStatus state = PlayerStatus.IDLE;

    public VideoPlayer2(VideoEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare(VideoPlayer2 player, VideoPlayerView view, String dataSource) {
        PlayerLogger.log("VideoPlayer2", "prepare " + dataSource);
        new ResetPlayerState(player, view, this).run();
        new DataSourcePlayerState(view, dataSource, this).run();
        listener.onEvent(this);
    }

    @Override
    public void stop() {
        if (currentView != null) {
            new StopPlayerState(currentView, this).run();
        }
        listener.onEvent(this);
    }

    /**
     * Stops the current view and forgets it, so the next prepare starts clean.
     */
    @Override
    public void release() {
        if (currentView != null) {
            new StopPlayerState(currentView, this).run();
        }
        currentView = null;
        state = PlayerStatus.IDLE;
        listener.onEvent(this);
    }

    @Override
    public void setPlayer(VideoPlayer2 videoPlayerP, VideoPlayerView mCurrentPlayer) {
        currentView = mCurrentPlayer;
    }

    @Override
    public PlayerStatus getState() {
        return state;
    }

    @Override
    public void setState(VideoPlayerView mCurrentPlayer, PlayerStatus state) {
        PlayerLogger.log("VideoPlayer2", "state " + state + ", view " + mCurrentPlayer);
        this.state = state;
    }
}
