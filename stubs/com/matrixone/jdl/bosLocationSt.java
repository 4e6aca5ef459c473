/*
 * Stand-in (stubs/) for the PLM server client API's location record: whether a location is served
 * by a file collaboration server (FCS), and its URL.
 */
package com.matrixone.jdl;

public class bosLocationSt {

    public boolean isFCSLocation;
    public String fcsURL = "";

    bosLocationSt(String url) {
        isFCSLocation = url != null && !url.isEmpty();
        fcsURL = url == null ? "" : url;
    }
}
