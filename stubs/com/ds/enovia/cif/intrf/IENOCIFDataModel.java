/*
 * Stand-in (stubs/) for the integration framework's data model of one business object.
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.error.ENOCIFException;

import java.util.List;
import java.util.Map;

public interface IENOCIFDataModel {

    String getModified(IENOCIFContext context) throws ENOCIFException;

    /** The object's basics and attributes, in a map that the caller may add to. */
    Map listAllProperties(IENOCIFContext context) throws ENOCIFException;

    String getRev();

    /** Creates the object this model stands for, owned by the context user in the context vault. */
    void create(IENOCIFContext context, String type, String name, String revision, String policy, String description)
            throws ENOCIFException;

    ENOCIFOID getOID();

    /** Connects this object to the target with the relationship. */
    void connectTo(IENOCIFContext context, IENOCIFDataModel target, String relationship) throws ENOCIFException;

    /**
     * The objects matching "type", "name", "revision", "vault" and "owner" ('*' for any): a map each
     * with id, type, name, revision, docid and the lists format.file.name, .format and .modified.
     */
    List getSearchResult(IENOCIFContext context, Map criteria) throws ENOCIFException;
}
