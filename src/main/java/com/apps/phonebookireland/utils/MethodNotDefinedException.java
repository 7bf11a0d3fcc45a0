/*
 * Checked exception that CallWebService throws when a request method is missing or unknown.
 */
package com.apps.phonebookireland.utils;

public class MethodNotDefinedException extends Exception {

    public MethodNotDefinedException() {
    }

    public MethodNotDefinedException(String message) {
        super(message);
    }
}
