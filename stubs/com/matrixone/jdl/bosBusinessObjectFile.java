/*
 * Stand-in (stubs/) for the PLM server client API's file handle of a business object.
 */
package com.matrixone.jdl;

import matrix.db.MemoryServer;

public class bosBusinessObjectFile {

    private final MemoryServer server;

    bosBusinessObjectFile(MemoryServer server) {
        this.server = server;
    }

    /** The location a file is checked out from: the first location of its store. */
    public bosLocationSt getCheckoutFCSLocation(String format, String fileName, String store) {
        return new bosLocationSt(server.locationUrl(server.storeLocation(store)));
    }
}
