package net.jalvovia.io;

/**
 * Defines interface for EOF aware data streams.
 */
public interface EofAware {

    /**
     * Reports whether the stream has reached end of input.
     */
    public abstract boolean isEof();
}
