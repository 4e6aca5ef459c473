/*
 * Stand-in (stubs/) for the integration framework's business object id.
 */
package com.ds.enovia.cif.intrf;

public class ENOCIFOID {

    private final String boID;

    public ENOCIFOID(String boID) {
        this.boID = boID;
    }

    public String get_boID() {
        return boID;
    }

    @Override
    public String toString() {
        return boID;
    }
}
