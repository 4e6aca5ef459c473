/*
 * Stand-in (stubs/) for the integration framework's service context: the server context, logger and
 * resource bundle that a service works with.
 */
package com.ds.enovia.cif.intrf;

import matrix.db.Context;

public interface IENOCIFContext {

    Context getENOVIAContext();

    void setENOVIAContext(Context context);

    void setContext(Context context);

    IENOCIFLogger getLogger();

    void setLogger(IENOCIFLogger logger);

    void setResourceBundle(ICIFResourceBundle bundle);

    ICIFResourceBundle getResourceBundle();
}
