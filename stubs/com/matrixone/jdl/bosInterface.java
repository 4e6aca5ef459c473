/*
 * Stand-in (stubs/) for the PLM server client API's low-level interface, from which location and
 * file handles are allocated.
 */
package com.matrixone.jdl;

import matrix.db.MemoryServer;

public class bosInterface {

    private final MemoryServer server;

    public bosInterface(MemoryServer server) {
        this.server = server;
    }

    public bosLocation allocLocation(String session) {
        return new bosLocation(server);
    }

    public bosBusinessObjectFile allocBusinessObjectFile(String session, String objectId) {
        return new bosBusinessObjectFile(server);
    }
}
