/*
 * The server answered without the data that the request asked for.
 */
package com.elnoren.library.network;

public class ApiDataEmptyException extends RuntimeException {
    public ApiDataEmptyException() {
        super("No data");
    }
}
