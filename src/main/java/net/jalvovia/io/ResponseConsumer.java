package net.jalvovia.io;

import cz.msebera.android.httpclient.n_2;

import java.io.IOException;

/**
 * Abstract HTTP message consumer.
 */
public interface ResponseConsumer {

    /**
     * Receives a response; failures surface as IOException.
     */
    void consume(n_2 response) throws IOException;

}
