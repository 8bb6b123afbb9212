/*
 * Declares one method that produces an HttpMessage, failing with ProtocolException or IOException.
 */
package net.jalvovia.io;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.HttpMessage;

import java.io.IOException;

/**
 * Abstract HTTP message parser.
 */
public interface ResponseParser {

    HttpMessage parse() throws ProtocolException, IOException;

}
