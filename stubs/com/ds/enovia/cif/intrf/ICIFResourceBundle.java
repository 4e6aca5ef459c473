/*
 * Stand-in (stubs/) for the integration framework's strings bundle.
 */
package com.ds.enovia.cif.intrf;

public interface ICIFResourceBundle {

    String getString(String key);
}
