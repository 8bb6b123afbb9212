/*
 * Declares a session output buffer offering single-byte, bulk, line and char-buffer writes, plus
 * flush and transport metrics, for implementations to supply.
 */
package net.jalvovia.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Session data output buffer.
 */
public interface SessionOutput {

    void write(int b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    void writeLine(String s) throws IOException;

    void writeChars(CharArrayBuffer buffer) throws IOException;

    void flush() throws IOException;

    HttpTransportMetrics getMetrics();

}
