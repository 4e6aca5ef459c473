/*
 * Stand-in (stubs/) for the integration framework's exception: an error code and a message.
 */
package com.ds.enovia.cif.error;

public class ENOCIFException extends Exception {

    private final String errorCode;

    public ENOCIFException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
