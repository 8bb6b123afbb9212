package net.jalvovia.io;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.n_2;

import java.io.IOException;

/**
 * Abstract HTTP message parser.
 */
public interface ResponseParser {

    /**
     * Reads one message, throwing ProtocolException or IOException on failure.
     */
    n_2 parse() throws ProtocolException, IOException;

}
