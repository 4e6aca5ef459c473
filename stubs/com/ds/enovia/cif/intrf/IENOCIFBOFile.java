/*
 * Stand-in (stubs/) for the integration framework's file transfer of a business object.
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.error.ENOCIFException;

import java.util.List;

public interface IENOCIFBOFile {

    /** [the URL of the FCS that serves the file, a checkout ticket]; null when the object has no such file. */
    List<String> getCheckoutTicket(IENOCIFContext context, ENOCIFOID oid, String fileName, String format,
            String serverURL) throws ENOCIFException;

    /** Writes the file that the ticket names into the directory; the ticket is good for one checkout. */
    void checkoutNew(IENOCIFContext context, List<String> ticket, String unused, String serverURL, String directory)
            throws ENOCIFException;
}
