/*
 * Stand-in (stubs/) for the integration framework's model of a versioned document: a major object
 * with its version (minor) objects, which point to it by the version-of relationship; the major
 * points to its active version.
 */
package com.ds.enovia.cif.datamodel;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;

import java.util.ArrayList;
import java.util.List;

public class ENOCIFCDMModel extends ENOCIFBusObject {

    public ENOCIFCDMModel(IENOCIFContext context, String id, String type, String name, String revision)
            throws ENOCIFException {
        super(context, id, type, name, revision);
    }

    /** The ids of the major object (first, when withMajor) and of all its versions, in the order they were made. */
    public List getAllVersionObjects(IENOCIFContext context, boolean withMajor) throws ENOCIFException {
        String versionOf = ENOCIFUtil.getActualNameForAEFData(context, "relationship_VersionOf");
        String majorSelect = "from[" + versionOf + "].to.id";
        String major = select(context, majorSelect).getSelectData(majorSelect);
        major = major.isEmpty() ? getOID().get_boID() : major;
        String versionsSelect = "to[" + versionOf + "].from.id";
        List<String> ids = new ArrayList<>();
        if (withMajor) {
            ids.add(major);
        }
        ids.addAll(valuesOf(context, major, versionsSelect).getSelectDataList(versionsSelect));
        return ids;
    }
}
