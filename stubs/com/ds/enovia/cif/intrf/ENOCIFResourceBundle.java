/*
 * Stand-in (stubs/) for the integration framework: a plain strings bundle for the host to hand in,
 * read from a properties resource on the class path.
 */
package com.ds.enovia.cif.intrf;

import java.util.ResourceBundle;

public class ENOCIFResourceBundle implements ICIFResourceBundle {

    private final ResourceBundle bundle;

    public ENOCIFResourceBundle(String baseName) {
        bundle = ResourceBundle.getBundle(baseName);
    }

    @Override
    public String getString(String key) {
        return bundle.getString(key);
    }
}
