/*
 * Stand-in (stubs/) for the PLM server client API's location handle.
 */
package com.matrixone.jdl;

import matrix.db.MemoryServer;

public class bosLocation {

    private final MemoryServer server;

    bosLocation(MemoryServer server) {
        this.server = server;
    }

    /** The named location, with its FCS URL when it has one. */
    public bosLocationSt getLocation(String session, String location, String store) {
        return new bosLocationSt(server.locationUrl(location));
    }
}
