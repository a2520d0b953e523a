/*
 * The server answered a request with an error status; the message is the status's text.
 */
package com.elnoren.library.network;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
