/*
 * Empty abstract base that subclasses extend to implement PlayerEvents.PlayerListener.
 */
package com.evrorex.mynewstand.magztervideoplayer;

public abstract class AbstractPlayerListener implements PlayerEvents.PlayerListener {}
