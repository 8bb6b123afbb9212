/*
 * Player-state step whose action hands the view the data source string fixed at construction.
 */
package com.evrorex.mynewstand.magztervideoplayer;

/**
 * Sets the data source on the given player view.
 */
public class DataSourcePlayerState extends ViewPlayerState {

    private final String dataSource;

    public DataSourcePlayerState(VideoPlayerView player, String dataSource, PlayerStateHolder stateHandler) {
        super(player, stateHandler);
        this.dataSource = dataSource;
    }

    @Override
    protected void performAction(VideoPlayerView player) {
        // The same stored string is passed on every run.
        player.setDataSource(dataSource);
    }
}
