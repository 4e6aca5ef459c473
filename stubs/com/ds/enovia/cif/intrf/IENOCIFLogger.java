/*
 * Stand-in (stubs/) for the integration framework's logger.
 */
package com.ds.enovia.cif.intrf;

public interface IENOCIFLogger {

    void logDebug(String message);

    void printStackTrace(Throwable error);

    int getMessageLevel();
}
