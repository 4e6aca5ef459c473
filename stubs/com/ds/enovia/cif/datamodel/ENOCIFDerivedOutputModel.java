/*
 * Stand-in (stubs/) for the integration framework's model of a derived output (viewable, markup).
 */
package com.ds.enovia.cif.datamodel;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.IENOCIFContext;

import java.util.List;

public class ENOCIFDerivedOutputModel extends ENOCIFBusObject {

    public ENOCIFDerivedOutputModel() {
    }

    public ENOCIFDerivedOutputModel(IENOCIFContext context, ENOCIFOID oid) throws ENOCIFException {
        super(context, oid);
    }

    public ENOCIFDerivedOutputModel(IENOCIFContext context, String id, String type, String name, String revision)
            throws ENOCIFException {
        super(context, id, type, name, revision);
    }

    /** From a viewable, the document it derives from (towardsTo false) or the markups on it (true). */
    public List ExpandMarkupToGetDDorDOP(IENOCIFContext context, String relationship, boolean towardsTo)
            throws ENOCIFException {
        return Expand(context, relationship, towardsTo);
    }
}
