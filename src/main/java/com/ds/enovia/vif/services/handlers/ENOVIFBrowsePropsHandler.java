/*
 * Answers a browse request with a list of maps that describe the children or placement of the
 * requested object. A non-empty id from the query overrides the document attribute id, and the
 * id's suffix picks one of three cases. A workspace id lists that workspace's folders. A folder id
 * lists its subfolders, then one entry for each file of the documents in it, then the files of
 * derived outputs. Any other id lists the top workspaces of the folders its connected object is
 * assigned to; if there are no such folders, it lists the object's own files and its derived
 * outputs. The tilde "id" strings written here come back in later requests, so the suffixes built
 * must match the suffixes tested; failures in execute become CIF00020, while the helpers log and
 * swallow theirs.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.datamodel.ENOCIFDerivedOutputModel;
import com.ds.enovia.cif.datamodel.ENOCIFFolderUtil;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.util.ENOVIFStringUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class ENOVIFBrowsePropsHandler extends ENOVIFServiceHandler {
   /**
    * Resolved once from the request in the constructor and reused by every step of execute, so one
    * handler instance serves exactly one request.
    */
   private IENOCIFContext _context = null;
   private ENOVIFServiceRequest request = null;
   /**
    * Keys of the object-detail maps and of the response entries; the methods below write the same
    * keys as string literals.
    */
   public static final String str_NAME = "name";
   public static final String str_ID = "id";
   public static final String str_OID = "oid";
   public static final String str_TYPE = "type";
   public static final String str_REVISION = "revision";
   public static final String str_FILE_FORMAT = "format.file.format";
   public static final String str_FILE_SIZE = "format.file.size";
   public static final String str_FILE_NAME = "format.file.name";
   public static final String str_FILE_MODIFIED = "format.file.modified";
   /**
    * Wrapped around a relationship name, these two form a select on the far-side object, for
    * example "from[R].to.id" for a relationship named R.
    */
   public static final String str_FROM_OP_BRCKT = "from[";
   public static final String str_TO_CLO_BRCKT = "].to.";

   /**
    * If the service context cannot be obtained, the ENOCIFException propagates and the request is
    * never stored.
    */
   public ENOVIFBrowsePropsHandler(ENOVIFServiceRequest request) throws ENOCIFException {
      this._context = this.getServiceContext(request);
      this.request = request;
   }

   @Override
   public ENOVIFServiceResponse execute() throws ENOCIFException {
      ENOVIFServiceResponse response = new ENOVIFServiceResponse();
      // Stays an empty list when the id is null or empty or cannot be parsed, so the response
      // always carries a list rather than null.
      List browseResponseList = new LinkedList();
      IENOCIFLogger logger = this._context.getLogger();
      ENOVIFServiceDocAttrs docAttrs = this.request.getDocAttributes();
      ENOCIFFolderUtil folderUtil = new ENOCIFFolderUtil();
      logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: docAttrs.getID() " + docAttrs.getID());
      logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: request.getQuery().getDocID() " + this.request.getQuery().getDocID());
      logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: request.getQuery().getOriginalURL() " + this.request.getQuery().getOriginalURL());
      try {
         String documentId = docAttrs.getID();
         // The query's doc id wins only when it is non-empty; a null or "" value falls back to the
         // id from the document attributes.
         if (this.request.getQuery().getDocID() != null && this.request.getQuery().getDocID().length() > 0) {
            documentId = this.request.getQuery().getDocID();
         }

         logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: documentId" + documentId);
         if (documentId != null && documentId.length() > 0) {
            // Ids built below take the form "<oid>~workspace~workspace" or "<oid>~folder~folder",
            // and only the first parsed element is used as the object id. Any other id, such as
            // "<oid>~prt~folder.prt", is a document id.
            if (documentId.endsWith("~workspace~workspace")) {
               List parsedIds = ENOVIFStringUtil.parseDocIdString(documentId);
               if (parsedIds != null && !parsedIds.isEmpty()) {
                  String workspaceId = (String)parsedIds.get(0);
                  // The workspace case lists folders only: no documents and no derived outputs are
                  // added.
                  MapList workspaceFolders = folderUtil.getWorkspaceFolders(this._context, workspaceId);
                  browseResponseList = this.getResponseOfBrowse(this._context, workspaceFolders);
                  logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList1 WS case: " + browseResponseList);
               }
            } else {
               if (documentId.endsWith("~folder~folder")) {
                  List parsedIds = ENOVIFStringUtil.parseDocIdString(documentId);
                  if (parsedIds != null && !parsedIds.isEmpty()) {
                     String folderId = (String)parsedIds.get(0);
                     MapList subFolders = folderUtil.getSubFolders(this._context, folderId);
                     // The folder list replaces the empty default, and later steps append to it,
                     // so the order is subfolders, then document files, then derived-output files.
                     browseResponseList = this.getResponseOfBrowse(this._context, subFolders);
                     logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList2 Folder case: " + browseResponseList);
                     MapList documentList = folderUtil.getDocumentsFromFolder(this._context, folderId);
                     // Must run before the derived-output pass, because that pass expands the oid
                     // of every entry present at the time it runs. Folder entries are in the list
                     // too, so their oids are expanded as well.
                     this.processResultForMultipleFiles(this._context, documentList, browseResponseList);
                     logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: before processIdsForDerivedOutputFile " + browseResponseList.size());
                     this.processIdsForDerivedOutputFile(this._context, browseResponseList);
                     logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: after processIdsForDerivedOutputFile " + browseResponseList.size());
                  }
               } else {
                  logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList :: before documentId -- " + documentId);
                  // Any other id is treated as an object id. It is mapped to its connected object,
                  // and that object's folder assignments are looked up in a map keyed by the
                  // connected id.
                  String connectedObjectId = folderUtil.getConnectedObjectIdForDerivedObj(this._context, documentId);
                  Map assignedFolderIdMap = folderUtil.getAssignedFolderID(this._context, connectedObjectId);
                  logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList :: assignedFolderIdMap" + assignedFolderIdMap);
                  logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList :: after documentId -- " + connectedObjectId);
                  if (assignedFolderIdMap != null && !assignedFolderIdMap.isEmpty()) {
                     // If the map has no key for the connected id, folderIds is null and control
                     // falls to the branch that lists the object's own files.
                     StringList folderIds = (StringList)assignedFolderIdMap.get(connectedObjectId);
                     if (folderIds != null && folderIds.size() > 0) {
                        // Records the workspace ids already emitted. For example, folders F1 and
                        // F2 under the same workspace W yield a single entry whose id is
                        // "W~workspace~workspace".
                        ArrayList addedWorkspaceIds = new ArrayList();
                        for(int i = 0; i < folderIds.size(); ++i) {
                           HashMap workspaceEntry = new HashMap();
                           String folderId = (String)folderIds.get(i);
                           Map workspaceIdMap = folderUtil.getTopWorkspaceObjectDetails(this._context, folderId);
                           logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList :: folderId -- " + folderId);
                           logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList :: workspaceIdMap -- " + workspaceIdMap);
                           // A null details map throws here, and the catch below turns that into
                           // CIF00020.
                           String workspaceId = (String)workspaceIdMap.get("id");
                           String workspaceName = (String)workspaceIdMap.get("name");
                           // each top workspace is listed only once
                           if (!addedWorkspaceIds.contains(workspaceId)) {
                              addedWorkspaceIds.add(workspaceId);
                              // For example, workspace "W1" gives "W1~workspace~workspace", which
                              // a later request routes to the workspace branch of execute.
                              String ids = workspaceId + "~" + "workspace" + "~" + "workspace";
                              workspaceEntry.put("oid", workspaceId);
                              workspaceEntry.put("id", ids);
                              workspaceEntry.put("name", workspaceName);
                              browseResponseList.add(workspaceEntry);
                           }
                        }
                     } else {
                        // The object is built from its id alone; type, name and revision are
                        // passed as empty strings and are read back through getObjectDetails.
                        ENOCIFBusObject busObject = new ENOCIFBusObject(this._context, connectedObjectId, "", "", "");
                        Map objDetailsMap = busObject.getObjectDetails(this._context);
                        logger.logDebug("Object dont belong to any objDetailsMap " + objDetailsMap);
                        if (objDetailsMap != null && !objDetailsMap.isEmpty()) {
                           String name = (String)objDetailsMap.get("name");
                           String revision = (String)objDetailsMap.get("revision");
                           String type = (String)objDetailsMap.get("type");
                           StringList fileNames = (StringList)objDetailsMap.get("format.file.name");
                           if (fileNames != null && fileNames.size() > 0) {
                              StringList fileModifiedList = (StringList)objDetailsMap.get("format.file.modified");
                              StringList fileSizes = (StringList)objDetailsMap.get("format.file.size");
                              StringList fileFormats = (StringList)objDetailsMap.get("format.file.format");

                              for(int i = 0; i < fileNames.size(); ++i) {
                                 String fileName = (String)fileNames.get(i);
                                 // The file name, modified, size and format lists are read in
                                 // parallel by the same index, so they must be aligned and at
                                 // least as long as the name list; a shorter one throws, and the
                                 // catch below reports CIF00020.
                                 String fileModified = (String)fileModifiedList.get(i);
                                 String fileSize = (String)fileSizes.get(i);
                                 String fileFormat = (String)fileFormats.get(i);
                                 // For example, object "D1" with format "fmtA" and file "a.txt"
                                 // gives "D1~fmtA~a.txt"; an id without a workspace or folder
                                 // suffix routes back to this default branch.
                                 String ids = connectedObjectId + "~" + fileFormat + "~" + fileName;
                                 logger.logDebug("Object dont belong to any folder ids " + ids);
                                 browseResponseList.add(this.putIntoHashMap(this._context, new String[]{connectedObjectId, ids, type, name, revision, fileSize, fileName, fileFormat, fileModified}));
                              }
                           }

                           // Runs only when object details were found; the derived-output entries
                           // are appended after the object's own file entries.
                           this.processIdsForDerivedOutputFile(this._context, browseResponseList);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any failure, including casts, short file lists and helper exceptions, is logged and
         // replaced by CIF00020 without the original cause, and the partly built list is
         // discarded.
         logger.printStackTrace(e);
         throw new ENOCIFException("CIF00020", "CIF00020");
      }

      logger.logDebug("ENOVIFBrowsePropsHandler :: execute() :: browseResponseList " + browseResponseList.size());
      // The response object is the list itself; each element is a map keyed as described above.
      response.setResponseObject(browseResponseList);
      return response;
   }

   /**
    * For each distinct "oid" in the list, expands the derived outputs and adds one entry for each
    * file of each reachable object other than the starting one.
    */
   private void processIdsForDerivedOutputFile(IENOCIFContext context, List browseResponseList) throws ENOCIFException {
      IENOCIFLogger logger = context.getLogger();

      try {
         logger.logDebug("Inside processIdsForDerivedOutputFile .. browseResponseList " + browseResponseList);
         if (browseResponseList != null && !browseResponseList.isEmpty()) {
            // New entries are gathered here and appended only after the loop, so the loop's size
            // bound never covers them and they are never expanded themselves.
            List derivedEntries = new LinkedList();
            // Resolves the symbolic type name to the real one, which is then compared
            // case-insensitively against each derived object's type.
            String viewableType = ENOCIFUtil.getActualNameForAEFData(context, "type_C3DViewable");
            // A document with several files has one entry a file; its derived outputs are listed once.
            List expandedIds = new ArrayList();

            for(int i = 0; i < browseResponseList.size(); ++i) {
               logger.logDebug("Inside processIdsForDerivedOutputFile .. browseResponseList.size " + browseResponseList.size());
               HashMap entry = (HashMap)browseResponseList.get(i);
               String id = (String)entry.get("oid");
               logger.logDebug("Inside processIdsForDerivedOutputFile .. id -- " + id);
               if (expandedIds.contains(id)) {
                  continue;
               }
               expandedIds.add(id);
               ENOCIFDerivedOutputModel derivedOutputModel = new ENOCIFDerivedOutputModel(context, id, "", "", "");
               // Returns ENOCIFOID handles; the starting object can appear among them and is
               // filtered out below.
               List oIdList = derivedOutputModel.Expand(context, "", true);
               logger.logDebug("Inside processIdsForDerivedOutputFile .. oIdList " + oIdList);
               if (oIdList != null && !oIdList.isEmpty()) {
                  for(int j = 0; j < oIdList.size(); ++j) {
                     logger.logDebug("Inside processIdsForDerivedOutputFile .. oIdList.size " + oIdList.size());
                     String objectId = ((ENOCIFOID)oIdList.get(j)).get_boID();
                     logger.logDebug("Inside processIdsForDerivedOutputFile .. objectId " + objectId + " j- " + j + " i- " + i);
                     // Skipping the starting object keeps its own files, already in the list, from
                     // being listed a second time as derived outputs.
                     if (!id.equals(objectId)) {
                        ENOCIFBusObject busObject = new ENOCIFBusObject(context, objectId, "", "", "");
                        Map objDetailsMap = busObject.getObjectDetails(context);
                        StringList fileNames = (StringList)objDetailsMap.get("format.file.name");
                        StringList fileFormats = (StringList)objDetailsMap.get("format.file.format");
                        StringList fileSizes = (StringList)objDetailsMap.get("format.file.size");
                        StringList fileModifiedList = (StringList)objDetailsMap.get("format.file.modified");
                        String name = (String)objDetailsMap.get("name");
                        String derivedId = (String)objDetailsMap.get("id");
                        String type = (String)objDetailsMap.get("type");
                        String revision = (String)objDetailsMap.get("revision");
                        if (fileNames != null && fileNames.size() > 0) {
                           for(int k = 0; k < fileNames.size(); ++k) {
                              String fileName = (String)fileNames.get(k);
                              String fileFormat = (String)fileFormats.get(k);
                              String fileSize = (String)fileSizes.get(k);
                              String fileModified = (String)fileModifiedList.get(k);
                              String ids = derivedId + "~" + fileFormat + "~" + fileName;
                              logger.logDebug("Inside processIdsForDerivedOutputFile .. ids " + ids);
                              // viewable derived outputs are not listed
                              if (type != null && !type.equalsIgnoreCase(viewableType)) {
                                 // Derived entries get an empty oid. A null type excludes the file
                                 // just as a viewable type does, because the check requires a
                                 // non-null type.
                                 derivedEntries.add(this.putIntoHashMap(context, new String[]{"", ids, type, name, revision, fileSize, fileName, fileFormat, fileModified}));
                              }
                           }
                        }
                     }
                  }
               }
            }

            browseResponseList.addAll(derivedEntries);
         }
      } catch (Exception e) {
         // Failures are logged and swallowed. The addAll above never ran, so none of the derived
         // entries gathered so far reach the list, and execute continues as if none were found.
         logger.printStackTrace(e);
      }

   }

   /**
    * Adds entries for each document map according to the shape of its file-name value. A
    * StringList gives one entry per file. A non-empty String gives one entry. An empty String
    * switches to the files of the active version. Any other value gives one placeholder entry.
    */
   private void processResultForMultipleFiles(IENOCIFContext context, MapList documentList, List browseResponseList) throws ENOCIFException {
      IENOCIFLogger logger = context.getLogger();

      try {
         logger.logDebug("processResultForMultipleFiles :: in if documentList... " + documentList.size());
         logger.logDebug("processResultForMultipleFiles :: in if documentList... " + documentList);
         if (documentList != null && documentList.size() > 0) {
            // The select keys are built from the real relationship name and must match the keys in
            // the document maps returned by getDocumentsFromFolder; with a relationship R, the
            // version id is read under "from[R].to.id".
            String activeVersionRel = ENOCIFUtil.getActualNameForAEFData(context, "relationship_ActiveVersion");
            String selectMinorId = "from[" + activeVersionRel + "].to." + "id";
            String selectMinorFileName = "from[" + activeVersionRel + "].to." + "format.file.name";
            String selectMinorFileSize = "from[" + activeVersionRel + "].to." + "format.file.size";
            String selectMinorFileFormat = "from[" + activeVersionRel + "].to." + "format.file.format";
            String selectMinorFileModified = "from[" + activeVersionRel + "].to." + "format.file.modified";
            String selectMinorType = "from[" + activeVersionRel + "].to." + "type";
            String selectMinorRevision = "from[" + activeVersionRel + "].to." + "revision";

            for(int i = 0; i < documentList.size(); ++i) {
               Map documentMap = (Map)documentList.get(i);
               String id = (String)documentMap.get("id");
               String name = (String)documentMap.get("name");
               String type = (String)documentMap.get("type");
               String revision = (String)documentMap.get("revision");
               logger.logDebug("processResultForMultipleFiles :: name type rev " + name + " " + type + " " + revision);
               Object fileNameValue = documentMap.get("format.file.name");
               Object minorFileNameValue = documentMap.get(selectMinorFileName);
               // The file-name value can be a StringList or a plain String, and each shape is read
               // differently. The format, size and modified values are cast to the same shape and
               // indexed in parallel, so they must be aligned with the names.
               if (fileNameValue instanceof StringList) {
                  logger.logDebug("processResultForMultipleFiles :: fileNameList instance of StringList ");
                  StringList fileNames = (StringList)documentMap.get("format.file.name");
                  StringList fileFormats = (StringList)documentMap.get("format.file.format");
                  StringList fileSizes = (StringList)documentMap.get("format.file.size");
                  StringList fileModifiedList = (StringList)documentMap.get("format.file.modified");
                  logger.logDebug("processResultForMultipleFiles :: fileNameList instance of list " + fileNames.size());
                  if (fileNames != null && !fileNames.isEmpty()) {
                     for(int j = 0; j < fileNames.size(); ++j) {
                        String fileName = (String)fileNames.get(j);
                        String fileFormat = (String)fileFormats.get(j);
                        String fileSize = (String)fileSizes.get(j);
                        String fileModified = (String)fileModifiedList.get(j);
                        // Every file of a multi-file document shares the same oid, which lets the
                        // derived-output pass expand that document only once.
                        String ids = id + "~" + fileFormat + "~" + fileName;
                        browseResponseList.add(this.putIntoHashMap(context, new String[]{id, ids, type, name, revision, fileSize, fileName, fileFormat, fileModified}));
                     }
                  }
               } else {
                  if (fileNameValue instanceof String) {
                     logger.logDebug("processResultForMultipleFiles :: fileNameList instance of string ");
                     String fileName = (String)documentMap.get("format.file.name");
                     String fileFormat = (String)documentMap.get("format.file.format");
                     String fileSize = (String)documentMap.get("format.file.size");
                     String fileModified = (String)documentMap.get("format.file.modified");
                     // Read for every single-value document but used only when the document itself
                     // has no file name.
                     String minorId = (String)documentMap.get(selectMinorId);
                     if (fileName != null && fileName.length() > 0) {
                        String ids = id + "~" + fileFormat + "~" + fileName;
                        browseResponseList.add(this.putIntoHashMap(context, new String[]{id, ids, type, name, revision, fileSize, fileName, fileFormat, fileModified}));
                     } else {
                        // no file on the document itself, take the files of its active version
                        logger.logDebug("processResultForMultipleFiles :: inside else for minor ");
                        // Type and revision come from the active version, while the name stays the
                        // document's. The entry's oid and id also use the version id, for example
                        // "V1~fmtA~a.txt" for version V1.
                        String minorType = (String)documentMap.get(selectMinorType);
                        String minorRevision = (String)documentMap.get(selectMinorRevision);
                        if (minorFileNameValue instanceof StringList) {
                           logger.logDebug("processResultForMultipleFiles :: inside if minor list  minorFileName ");
                           logger.logDebug("processResultForMultipleFiles :: minorFileName");
                           StringList minorFileNames = (StringList)documentMap.get(selectMinorFileName);
                           StringList minorFileFormats = (StringList)documentMap.get(selectMinorFileFormat);
                           StringList minorFileSizes = (StringList)documentMap.get(selectMinorFileSize);
                           StringList minorFileModifiedList = (StringList)documentMap.get(selectMinorFileModified);
                           if (minorFileNames != null && minorFileNames.size() > 0) {
                              for(int j = 0; j < minorFileNames.size(); ++j) {
                                 String minorFileName = (String)minorFileNames.get(j);
                                 String minorFileFormat = (String)minorFileFormats.get(j);
                                 String minorFileSize = (String)minorFileSizes.get(j);
                                 String minorFileModified = (String)minorFileModifiedList.get(j);
                                 String ids = minorId + "~" + minorFileFormat + "~" + minorFileName;
                                 browseResponseList.add(this.putIntoHashMap(context, new String[]{minorId, ids, minorType, name, minorRevision, minorFileSize, minorFileName, minorFileFormat, minorFileModified}));
                              }
                           }
                        } else if (minorFileNameValue instanceof String) {
                           logger.logDebug("processResultForMultipleFiles :: inside if minor String ");
                           String minorFileName = (String)documentMap.get(selectMinorFileName);
                           String minorFileFormat = (String)documentMap.get(selectMinorFileFormat);
                           String minorFileSize = (String)documentMap.get(selectMinorFileSize);
                           String minorFileModified = (String)documentMap.get(selectMinorFileModified);
                           String ids = minorId + "~" + minorFileFormat + "~" + minorFileName;
                           browseResponseList.add(this.putIntoHashMap(context, new String[]{minorId, ids, minorType, name, minorRevision, minorFileSize, minorFileName, minorFileFormat, minorFileModified}));
                        }
                     }
                  } else {
                     logger.logDebug("processResultForMultipleFiles :: inside else last ");
                     // Keeps the document visible even without any file value; its "id" is empty,
                     // so that entry carries no tilde id to send back.
                     browseResponseList.add(this.putIntoHashMap(context, new String[]{id, "", type, name, revision, "", "", "", ""}));
                  }
               }
            }
         }
      } catch (Exception e) {
         // Failures are logged and swallowed. Unlike the derived pass, entries added before the
         // failure stay in the list, because they are added to it directly.
         logger.printStackTrace(e);
      }

   }

   /**
    * Maps nine positional values to keys in a fixed order: oid, id, type, name, revision, size,
    * file name, format, modified. Every caller must pass exactly this order, and an array shorter
    * than nine throws ArrayIndexOutOfBoundsException.
    */
   private Map putIntoHashMap(IENOCIFContext context, String[] values) {
      Map map = new HashMap();
      map.put("oid", values[0]);
      map.put("id", values[1]);
      map.put("type", values[2]);
      map.put("name", values[3]);
      map.put("revision", values[4]);
      map.put("format.file.size", values[5]);
      map.put("format.file.name", values[6]);
      map.put("format.file.format", values[7]);
      map.put("format.file.modified", values[8]);
      return map;
   }

   /**
    * Turns each folder map into an entry with oid, tilde id and name only. For example, folder
    * "F1" named "Docs" gives oid "F1", id "F1~folder~folder" and name "Docs". An empty MapList
    * yields an empty list.
    */
   private List getResponseOfBrowse(IENOCIFContext context, MapList folderList) {
      LinkedList responseList = new LinkedList();

      for(int i = 0; i < folderList.size(); ++i) {
         HashMap folderEntry = new HashMap();
         Map folderMap = (Map)folderList.get(i);
         String folderId = (String)folderMap.get("id");
         String folderName = (String)folderMap.get("name");
         // The "~folder~folder" suffix is exactly what execute tests for, so a later request with
         // this id lists the folder's contents.
         String ids = folderId + "~" + "folder" + "~" + "folder";
         folderEntry.put("oid", folderId);
         folderEntry.put("id", ids);
         folderEntry.put("name", folderName);
         responseList.add(folderEntry);
      }

      return responseList;
   }
}
