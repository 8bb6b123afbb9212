/*
 * Declares a session input buffer offering single-byte, bulk and line reads, an availability check
 * with a timeout, and transport metrics for implementations to supply.
 */
package net.jalvovia.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Session data input buffer.
 */
public interface SessionInput {

    boolean isDataAvailable(int timeout) throws IOException;

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    int readLine(CharArrayBuffer buffer) throws IOException;

    HttpTransportMetrics getMetrics();

}
