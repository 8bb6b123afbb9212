package net.jalvovia.io;

import buffers.LineBuffer;

import java.io.IOException;

/**
 * Session data input buffer.
 */
public interface SessionInput {

    /**
     * Tells whether data can be read, waiting at most timeout for it.
     */
    boolean isDataAvailable(int timeout) throws IOException;

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    int readLine(LineBuffer buffer) throws IOException;

    TransferMetrics getMetrics();

}
