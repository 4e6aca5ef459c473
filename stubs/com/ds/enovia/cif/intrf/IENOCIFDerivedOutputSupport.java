/*
 * Stand-in (stubs/) for the integration framework's interface of a document that has derived outputs
 * (viewables, meta files).
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.error.ENOCIFException;

public interface IENOCIFDerivedOutputSupport {

    IENOCIFDataModel getViewerMetaFileObject(IENOCIFContext context) throws ENOCIFException;

    IENOCIFDataModel getRelatedViewableType(IENOCIFContext context, String fileName) throws ENOCIFException;
}
