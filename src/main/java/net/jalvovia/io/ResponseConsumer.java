/*
 * Declares one hook that receives an HTTP message and may fail with IOException.
 */
package net.jalvovia.io;

import cz.msebera.android.httpclient.HttpMessage;

import java.io.IOException;

/**
 * Abstract HTTP message consumer.
 */
public interface ResponseConsumer {

    void consume(HttpMessage response) throws IOException;

}
