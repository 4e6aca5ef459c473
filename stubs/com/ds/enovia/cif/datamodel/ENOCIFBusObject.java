/*
 * Stand-in (stubs/) for the integration framework's model of one business object, over the PLM
 * server stand-in's client API.
 */
package com.ds.enovia.cif.datamodel;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.AttributeList;
import matrix.db.Attribute;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOCIFBusObject extends ENOCIFDataModel implements IENOCIFDataModel {

    static final String[] FILE_SELECTS = { "format.file.name", "format.file.format", "format.file.size", "format.file.modified" };
    private static final String[] BASICS = { "id", "type", "name", "revision", "owner", "current", "policy", "vault",
            "originated", "modified" };

    private String id, type, name, revision;

    /** A model bound to no object yet. */
    public ENOCIFBusObject() {
    }

    public ENOCIFBusObject(IENOCIFContext context, ENOCIFOID oid) throws ENOCIFException {
        this(context, oid.get_boID(), "", "", "");
    }

    /** The object of that id or, when the id is empty, of that type, name and revision. */
    public ENOCIFBusObject(IENOCIFContext context, String id, String type, String name, String revision)
            throws ENOCIFException {
        bind(context, id != null && !id.isEmpty() ? new BusinessObject(id) : new BusinessObject(type, name, revision, ""));
    }

    private void bind(IENOCIFContext context, BusinessObject object) throws ENOCIFException {
        try {
            object.open(context.getENOVIAContext());
        } catch (MatrixException e) {
            throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
        }
        id = object.getObjectId();
        type = object.getTypeName();
        name = object.getName();
        revision = object.getRevision();
    }

    BusinessObjectWithSelect select(IENOCIFContext context, String... selects) throws ENOCIFException {
        return valuesOf(context, id, selects);
    }

    static BusinessObjectWithSelect valuesOf(IENOCIFContext context, String objectId, String... selects)
            throws ENOCIFException {
        StringList list = new StringList();
        list.addAll(Arrays.asList(selects));
        try {
            return BusinessObject.getSelectBusinessObjectData(context.getENOVIAContext(), new String[] { objectId }, list).get(0);
        } catch (MatrixException e) {
            throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
        }
    }

    @Override
    public ENOCIFOID getOID() {
        return new ENOCIFOID(id);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return type;
    }

    @Override
    public String getRev() {
        return revision;
    }

    @Override
    public String getModified(IENOCIFContext context) throws ENOCIFException {
        return select(context, "modified").getSelectData("modified");
    }

    /** Attribute name to value. */
    public Map getAttributeMap(IENOCIFContext context) throws ENOCIFException {
        List<String> names = select(context, "attribute").getSelectDataList("attribute");
        String[] selects = names.stream().map(name -> "attribute[" + name + "].value").toArray(String[]::new);
        BusinessObjectWithSelect values = select(context, selects);
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < selects.length; i++) {
            attributes.put(names.get(i), values.getSelectData(selects[i]));
        }
        return attributes;
    }

    public void setAttributeValue(IENOCIFContext context, String attribute, String value) throws ENOCIFException {
        AttributeList list = new AttributeList();
        list.addElement(new Attribute(new AttributeType(attribute), value));
        try {
            new BusinessObject(id).setAttributes(context.getENOVIAContext(), list);
        } catch (MatrixException e) {
            throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
        }
    }

    @Override
    public Map listAllProperties(IENOCIFContext context) throws ENOCIFException {
        BusinessObjectWithSelect values = select(context, BASICS);
        Map properties = getAttributeMap(context);
        for (String basic : BASICS) {
            properties.put(basic, values.getSelectData(basic));
        }
        return properties;
    }

    /** id, type, name and revision, and the lists format.file.name, .format, .size, .modified (empty without files). */
    public Map getObjectDetails(IENOCIFContext context) throws ENOCIFException {
        BusinessObjectWithSelect values = select(context, FILE_SELECTS);
        boolean noFile = values.getSelectDataList(FILE_SELECTS[0]).equals(List.of(""));
        HashMap details = new HashMap();
        for (String select : FILE_SELECTS) {
            details.put(select, noFile ? new StringList() : values.getSelectDataList(select));
        }
        details.put("id", id);
        details.put("type", type);
        details.put("name", name);
        details.put("revision", revision);
        return details;
    }

    /**
     * format.file.name and format.file.format of the object's first file in the format, or of its
     * first file when it has none in that format (or the format is ""); empty without files.
     */
    public Map getFilesAndFormatInfoForObject(IENOCIFContext context, String format) throws ENOCIFException {
        Map details = getObjectDetails(context);
        List names = (List) details.get(FILE_SELECTS[0]);
        List formats = (List) details.get(FILE_SELECTS[1]);
        HashMap info = new HashMap();
        if (!names.isEmpty()) {
            int index = Math.max(0, formats.indexOf(format));
            info.put(FILE_SELECTS[0], names.get(index));
            info.put(FILE_SELECTS[1], formats.get(index));
        }
        return info;
    }

    /**
     * The objects this one points to (towardsTo) or that point to it, along the relationship; an
     * empty name takes the derived-output relationships (derived output, viewable, markup).
     */
    public List Expand(IENOCIFContext context, String relationship, boolean towardsTo) throws ENOCIFException {
        if (relationship == null || relationship.isEmpty()) {
            relationship = String.join(",", ENOCIFUtil.getActualNameForAEFData(context, "relationship_DerivedOutput"),
                    ENOCIFUtil.getActualNameForAEFData(context, "relationship_C3DViewable"),
                    ENOCIFUtil.getActualNameForAEFData(context, "relationship_Markup"));
        }
        return related(context, relationship, towardsTo);
    }

    /** As Expand, but an empty name takes every relationship. */
    public List ExpandActual(IENOCIFContext context, String relationship, boolean towardsTo) throws ENOCIFException {
        return related(context, relationship == null || relationship.isEmpty() ? "*" : relationship, towardsTo);
    }

    private List related(IENOCIFContext context, String relationships, boolean towardsTo) throws ENOCIFException {
        List<ENOCIFOID> list = new ArrayList<>();
        try {
            for (String[] related : context.getENOVIAContext().getServer().related(id, relationships, "*", towardsTo, !towardsTo)) {
                list.add(new ENOCIFOID(related[2]));
            }
        } catch (MatrixException e) {
            throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
        }
        return list;
    }

    @Override
    public void create(IENOCIFContext context, String type, String name, String revision, String policy,
            String description) throws ENOCIFException {
        String user = context.getENOVIAContext().getUser();
        ENOCIFUtil.executeMQLOrFail(context, "add bus $1 $2 $3 policy $4 vault $5 owner $6 Originator $6",
                type, name, revision, policy, context.getENOVIAContext().getVault(), user);
        bind(context, new BusinessObject(type, name, revision, ""));
    }

    @Override
    public void connectTo(IENOCIFContext context, IENOCIFDataModel target, String relationship) throws ENOCIFException {
        ENOCIFUtil.executeMQLOrFail(context, "connect bus $1 relationship $2 to $3", id, relationship, target.getOID().get_boID());
    }

    @Override
    public List getSearchResult(IENOCIFContext context, Map criteria) throws ENOCIFException {
        String found = ENOCIFUtil.executeMQLOrFail(context, "temp query bus $1 $2 $3 vault $4 owner $5 select $6 dump $7",
                (String) criteria.get("type"), (String) criteria.get("name"), (String) criteria.get("revision"),
                (String) criteria.get("vault"), (String) criteria.get("owner"), "id", "|");
        List<Map> results = new ArrayList<>();
        for (String line : found.isEmpty() ? new String[0] : found.split("\n")) {
            Map details = new ENOCIFBusObject(context, line.substring(line.lastIndexOf('|') + 1), "", "", "")
                    .getObjectDetails(context);
            details.put("docid", details.get("id"));
            results.add(details);
        }
        return results;
    }
}
