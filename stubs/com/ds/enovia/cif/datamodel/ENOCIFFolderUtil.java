/*
 * Stand-in (stubs/) for the integration framework's folder helper: workspaces hold folders
 * (relationship_DataVaults), folders hold subfolders (relationship_SubVaults) and documents
 * (relationship_VaultedDocuments).
 */
package com.ds.enovia.cif.datamodel;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOCIFFolderUtil {

    /** The workspace's folders, a map {id, name} each. */
    public MapList getWorkspaceFolders(IENOCIFContext context, String workspaceId) throws ENOCIFException {
        return related(context, workspaceId, "relationship_DataVaults", "id", "name");
    }

    /** The folder's subfolders, a map {id, name} each. */
    public MapList getSubFolders(IENOCIFContext context, String folderId) throws ENOCIFException {
        return related(context, folderId, "relationship_SubVaults", "id", "name");
    }

    /**
     * The folder's documents: id, name, type, revision, format.file.* and the same of their active
     * version under "from[<ActiveVersion>].to."; a String for one value, a StringList for several.
     */
    public MapList getDocumentsFromFolder(IENOCIFContext context, String folderId) throws ENOCIFException {
        String activeVersion = "from[" + ENOCIFUtil.getActualNameForAEFData(context, "relationship_ActiveVersion") + "].to.";
        StringList selects = new StringList();
        selects.addAll(Arrays.asList("id", "name", "type", "revision"));
        selects.addAll(Arrays.asList(ENOCIFBusObject.FILE_SELECTS));
        for (String select : Arrays.asList("id", "type", "revision")) {
            selects.add(activeVersion + select);
        }
        for (String select : ENOCIFBusObject.FILE_SELECTS) {
            selects.add(activeVersion + select);
        }
        return related(context, folderId, "relationship_VaultedDocuments", selects.toArray(new String[0]));
    }

    /** The CAD object that a derived output derives from; the id itself when it is no derived output. */
    public String getConnectedObjectIdForDerivedObj(IENOCIFContext context, String id) throws ENOCIFException {
        String select = "to[" + ENOCIFUtil.getActualNameForAEFData(context, "relationship_DerivedOutput") + "].from.id";
        String cadId = ENOCIFBusObject.valuesOf(context, id, select).getSelectData(select);
        return cadId.isEmpty() ? id : cadId;
    }

    /** {id: the ids of the folders that hold the object}. */
    public Map getAssignedFolderID(IENOCIFContext context, String id) throws ENOCIFException {
        String select = "to[" + ENOCIFUtil.getActualNameForAEFData(context, "relationship_VaultedDocuments") + "].from.id";
        Map folders = new HashMap();
        folders.put(id, ENOCIFBusObject.valuesOf(context, id, select).getSelectDataList(select));
        return folders;
    }

    /** {id, name} of the workspace at the top of the folder's parent folders. */
    public Map getTopWorkspaceObjectDetails(IENOCIFContext context, String folderId) throws ENOCIFException {
        String parentSelect = "to[" + ENOCIFUtil.getActualNameForAEFData(context, "relationship_SubVaults") + "].from.id";
        String workspace = "to[" + ENOCIFUtil.getActualNameForAEFData(context, "relationship_DataVaults") + "].from.";
        String top = folderId;
        for (String parent; !(parent = ENOCIFBusObject.valuesOf(context, top, parentSelect).getSelectData(parentSelect)).isEmpty();) {
            top = parent;
        }
        BusinessObjectWithSelect values = ENOCIFBusObject.valuesOf(context, top, workspace + "id", workspace + "name");
        Map details = new HashMap();
        details.put("id", values.getSelectData(workspace + "id"));
        details.put("name", values.getSelectData(workspace + "name"));
        return details;
    }

    private MapList related(IENOCIFContext context, String id, String symbolicRelationship, String... selects)
            throws ENOCIFException {
        StringList objectSelects = new StringList();
        objectSelects.addAll(Arrays.asList(selects));
        try {
            return new DomainObject(id).getRelatedObjects(context.getENOVIAContext(),
                    ENOCIFUtil.getActualNameForAEFData(context, symbolicRelationship), "*", objectSelects,
                    new StringList(), false, true, (short) 1, "", "", 0);
        } catch (MatrixException e) {
            throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
        }
    }
}
