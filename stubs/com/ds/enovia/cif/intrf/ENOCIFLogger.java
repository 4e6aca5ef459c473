/*
 * Stand-in (stubs/) for the integration framework: a plain logger for the host to hand in. Level 0
 * writes nothing, 1 writes stack traces, 2 also debug messages.
 */
package com.ds.enovia.cif.intrf;

import java.io.PrintStream;

public class ENOCIFLogger implements IENOCIFLogger {

    private final PrintStream out;
    private final int messageLevel;

    public ENOCIFLogger(PrintStream out, int messageLevel) {
        this.out = out;
        this.messageLevel = messageLevel;
    }

    @Override
    public void logDebug(String message) {
        if (messageLevel >= 2) {
            out.println("[DEBUG] " + message);
        }
    }

    @Override
    public void printStackTrace(Throwable error) {
        if (messageLevel >= 1) {
            error.printStackTrace(out);
        }
    }

    @Override
    public int getMessageLevel() {
        return messageLevel;
    }
}
