package com.evrorex.mynewstand.magztervideoplayer;

/**
 * One step of the player: the holder is moved to the step's "from" status, the action runs on
 * the view, then the holder is moved to the step's "to" status.
 */
public abstract class PlayerState {
    private final VideoPlayerView view;
    private final PlayerStateHolder holder;

    protected PlayerState(VideoPlayerView view, PlayerStateHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    public final void run() {
        holder.setState(view, getFromState());
        performAction(view);
        holder.setState(view, getToState());
    }

    protected abstract void performAction(VideoPlayerView view);

    protected abstract PlayerStatus getFromState();

    protected abstract PlayerStatus getToState();
}
