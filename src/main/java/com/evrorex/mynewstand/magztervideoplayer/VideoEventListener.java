package com.evrorex.mynewstand.magztervideoplayer;

/**
 * Told after each action a VideoPlayer2 has carried out.
 */
public interface VideoEventListener {
    void onEvent(PlayerActions action);
}
