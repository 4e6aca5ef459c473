/*
 * Stand-in (stubs/) for the integration framework's factory of data models: "busobject" for a
 * business object, "derivedoutput" for a derived output (viewable, markup).
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.datamodel.ENOCIFDerivedOutputModel;
import com.ds.enovia.cif.error.ENOCIFException;

public class ENOCIFDataModelFactory {

    /** A model of the existing object. */
    public static IENOCIFDataModel getDatModelInstance(IENOCIFContext context, String kind, ENOCIFOID oid)
            throws ENOCIFException {
        return "derivedoutput".equals(kind) ? new ENOCIFDerivedOutputModel(context, oid)
                : new ENOCIFBusObject(context, oid);
    }

    /** A model bound to no object yet, to create one or to search. */
    public static IENOCIFDataModel getDatModelInstance(String kind) throws ENOCIFException {
        return "derivedoutput".equals(kind) ? new ENOCIFDerivedOutputModel() : new ENOCIFBusObject();
    }
}
