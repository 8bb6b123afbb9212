package com.evrorex.mynewstand.magztervideoplayer;

/**
 * The steps a VideoPlayer2 goes through for one video view.
 */
public enum PlayerStatus {
    IDLE,
    SETTING_NEW_PLAYER,
    SETTING_DATA_SOURCE,
    DATA_SOURCE_SET,
    STOPPING,
    STOPPED
}
