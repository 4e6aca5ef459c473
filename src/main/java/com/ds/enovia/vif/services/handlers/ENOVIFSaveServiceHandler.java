package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFDataModelFactory;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;
import com.ds.enovia.cif.intrf.IENOCIFDerivedOutputSupport;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.cif.intrf.IENOCIFSessionData;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.services.ENOVIFViewDocument;
import com.ds.enovia.vif.util.ENOVIFUtil;
import com.matrixone.apps.domain.util.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import matrix.db.BusinessObject;
import matrix.db.User;
import matrix.util.MatrixException;

/**
* 
* This is class implements the behavior required to process save web service
* request
* 
*/
public class ENOVIFSaveServiceHandler extends ENOVIFServiceHandler {
 /**
  * Built from the request in the constructor and used for every database call, name lookup and log
  * line.
  */
 private IENOCIFContext _context = null;
 private ENOVIFServiceRequest request = null;
 /**
  * Access list handed to inheritAccess, so the viewable takes these rights from the CAD document.
  */
 public static final String viewableAccessRights = "read,show,checkout,delete,changeowner,changename";

 /**
  * Constructor takes the vifRequest object to get the context details.
  * 
  * @param request the service request
  * @throws ENOCIFException
  */
 public ENOVIFSaveServiceHandler(ENOVIFServiceRequest request) throws ENOCIFException {
  _context = getServiceContext(request);
  this.request = request;
 }

 /**
  * Implements the execute method of the super class
  */
 public ENOVIFServiceResponse execute() throws ENOCIFException {
  ENOVIFServiceResponse vifResponse = new ENOVIFServiceResponse();
  IENOCIFSessionData sessionData = this.request.getSessionData();
  // The meta file is written to this directory and later checked in from it, so both steps must
  // see the same directory.
  String tempDirectoryName = sessionData.getTEMP_DIRECTORY_NAME();

  IENOCIFLogger logger = _context.getLogger();
  logger.logDebug("[ENOVIFSaveServiceHandler:execute] Entering");
  String typejVueViewable = ENOCIFUtil.getActualNameForAEFData(_context, "type_C3DViewable");
  String policyViewable = ENOCIFUtil.getActualNameForAEFData(_context, "policy_C3DViewable");
  String csiFileFormat = ENOCIFUtil.getActualNameForAEFData(_context, "format_AVFile");
  logger.logDebug("[ENOVIFSaveServiceHandler:execute] typejVueViewable: " + typejVueViewable + " policyViewable:" + policyViewable
    + " csiFileFormat:" + csiFileFormat);

  // Passed to connectWithMinor and never changed here.
  boolean isExternal = true;

  try {
   String soln = ENOVIFUtil.getSolution(_context);
   String role = ENOVIFUtil.getRoles(_context);
   // Decides in connectWithMinor whether the connection is made under a pushed user context.
   boolean isRaceEnv = ENOVIFUtil.IsRACEEnv(soln, role);

   logger.logDebug("[ENOVIFSaveServiceHandler:execute] solution : " + soln);
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] role : " + role);
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] isRace : " + isRaceEnv);
   String fileNameWithPath = null;

   ENOVIFServiceDocAttrs docAttrs = this.request.getDocAttributes();
   String objectId = docAttrs.getID(); // This is the cad document business
   // id
   String sFileName = docAttrs.getFileName();
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] docAttrs.getID() " + objectId);

   String efcsURL = sessionData.getEFCS_URL();
   
   // The viewing server and the eFCS URL together pick the host that the meta file is checked in
   // through.
   String server = ENOVIFUtil.getJVueServer(_context.getENOVIAContext(), objectId,
     docAttrs.getFileFormat(), sFileName, efcsURL);
   
   String hostName = ENOVIFUtil.getHostNameForCheckin(_context, efcsURL, server);

   BusinessObject cadDocument = new BusinessObject(objectId);
   // The document is opened only to read its type and owner, and it is closed right after; the
   // owner name is later given to the viewable.
   cadDocument.open(_context.getENOVIAContext());
   String busType = cadDocument.getTypeName();
   User objOwner = cadDocument.getOwner(_context.getENOVIAContext());
   String ownerName = objOwner.getName();
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] type: " + busType);

   logger.logDebug("[ENOVIFSaveServiceHandler:execute] owner: " + objOwner);
   cadDocument.close(_context.getENOVIAContext());

   ENOCIFOID doOID = new ENOCIFOID(objectId);
   IENOCIFDataModel cadDocDM = ENOCIFDataModelFactory.getDatModelInstance(_context,
     "busobject", doOID);
   String cadDocRev = cadDocDM.getRev();
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] cadDocRev: " + cadDocRev);

   // A file name of "part.dwg" gives the meta file "part.dwg.meta", which names both the temporary
   // file and the checked-in file.
   String viewableName = sFileName + ".meta";
   // Rejects names that would resolve outside the temporary directory, such as ones containing
   // "../", before anything is written.
   if (!isInsideDirectory(tempDirectoryName, viewableName)) {
    throw new ENOCIFException("CIF00020", "CIF00020");
   }

   fileNameWithPath = ENOVIFUtil.writeFileToTempLocation(tempDirectoryName, viewableName,
     ENOVIFUtil.getFileInputStreamFromArgs(_context, request));
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] fileNameWithPath " + fileNameWithPath);

   Calendar now = Calendar.getInstance();
   // The current time in milliseconds, thirteen digits long, is appended to the file name, so a
   // save in a different millisecond gets a new name; ENOVIFRenditionsPropHandler strips thirteen
   // characters from viewable names to recover the file name.
   String toBusName = sFileName + now.getTimeInMillis();
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] toBusName: " + toBusName);
   
   // Get the minor object of the CAD document
   String strObjID = ENOVIFUtil.getMinorObjIdFromBusId(_context, objectId, busType);
   ENOCIFOID minorObjectID = new ENOCIFOID(strObjID);
   IENOCIFDerivedOutputSupport viewable = new ENOVIFViewDocument(_context, minorObjectID);
   // A null result means the minor object has no meta file object yet, and one is created below.
   IENOCIFDataModel doObj = viewable.getViewerMetaFileObject(_context);
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] doObj in save handler .. " + doObj);

   ENOCIFOID ownerCadDataOID = new ENOCIFOID(strObjID);
   IENOCIFDataModel ownerCadDataBusObj = ENOCIFDataModelFactory.getDatModelInstance(_context,
     "busobject", ownerCadDataOID);
     
   if (doObj == null) {
    IENOCIFDataModel iDerivedOutput = ENOCIFDataModelFactory
      .getDatModelInstance("derivedoutput");
    // The new derived output object takes the timestamped name and the CAD document's revision.
    iDerivedOutput.create(_context, typejVueViewable, toBusName, cadDocRev, policyViewable, "");

    logger.logDebug("[ENOVIFSaveServiceHandler:execute]  After create derived output object");

    ENOCIFOID diOID = iDerivedOutput.getOID();
    // The connection starts at the minor object, not at the CAD document itself.
    connectWithMinor(_context, isRaceEnv, isExternal, diOID, ownerCadDataBusObj);
   }
   try {
    logger.logDebug("[ENOVIFSaveServiceHandler:execute] Before getViewables()");
    // Looks up an existing viewable for the minor object and file name; a null or empty result
    // leads to creating one for the CAD document.
    String viewableObjectId = ENOVIFUtil.getViewables(_context, strObjID, sFileName);
    logger.logDebug("[ENOVIFSaveServiceHandler:execute]  viewableObjectId: " + viewableObjectId);
    logger.logDebug("[[ENOVIFSaveServiceHandler:execute]  docAttrs.getID(): " + objectId);
    if (viewableObjectId == null || viewableObjectId.isEmpty()) {
     logger
       .logDebug("[ENOVIFSaveServiceHandler:execute] viewableId is null, creating a Viewable object.");
     logger.logDebug("[ENOVIFSaveServiceHandler:execute] busID: " + objectId);
              viewableObjectId = ENOVIFUtil.createViewableObject(_context, objectId, sFileName);
    }
    if (viewableObjectId != null) {
     logger
       .logDebug("[ENOVIFSaveServiceHandler:execute] ******Apply Inherited access to C3DViewable***********");
     // Access is inherited from the CAD document with the rights in viewableAccessRights.
     ENOVIFUtil.inheritAccess(_context, objectId, viewableObjectId, viewableAccessRights);

     // The viewable is addressed by type, the timestamped name of this save and the document
     // revision, not by viewableObjectId.
     ENOVIFUtil.changeOwnerOfViewable(_context, typejVueViewable, toBusName,
       cadDocRev, ownerName);

     logger
       .logDebug("[ENOVIFSaveServiceHandler:execute] Owner of C3DViewable is changed. Current owner is :"
         + ownerName);
    }
    logger
      .logDebug("[ENOVIFSaveServiceHandler:execute] Checkin MetaFile: BusId: " + viewableObjectId
        + " Meta File Name:" + viewableName + " File Format:" + csiFileFormat);

    BusinessObject busObjNew = new BusinessObject(viewableObjectId);

    logger
      .logDebug("[ENOVIFSaveServiceHandler:execute] Before checkin of meta file User is: "
        + this._context.getENOVIAContext().getUser());
    // Checks viewableName from tempDirectoryName into the viewable in the AVFile format, through
    // the host chosen above.
    busObjNew.checkinFile(_context.getENOVIAContext(), false, false, hostName, csiFileFormat,
      viewableName, tempDirectoryName);

    logger.logDebug("[ENOVIFSaveServiceHandler:execute] After checkin of meta file");

   } catch (MatrixException mxe) {
    logger.printStackTrace(mxe);
    mxe.printStackTrace();
    // Database errors from the lookup, creation, access and checkin steps become CIF00040 carrying
    // the database message.
    throw new ENOCIFException("CIF00040", mxe.getMessage());

   }

   logger.logDebug("[ENOVIFSaveServiceHandler:execute] Exiting");
  } catch (Exception e) {
   logger.logDebug("[ENOVIFSaveServiceHandler:execute] Exception " + e.getMessage());
   logger.printStackTrace(e);
   // Any other failure, including a rejected file name, is logged and reported as CIF00020 without
   // the original message.
   throw new ENOCIFException("CIF00020", "CIF00020");
  }

  return vifResponse;

 }

 /**
  * Resolves both paths canonically, so "..", "." and symbolic links are removed before the
  * comparison. With directory "/tmp/vif" and "../x.meta", the target is "/tmp/x.meta", which does
  * not start with "/tmp/vif/", so false is returned. Appending the separator stops
  * "/tmp/vif2/x.meta" from passing as inside "/tmp/vif". A null directory is read as the current
  * working directory, and a null file name is always rejected.
  */
 private static boolean isInsideDirectory(String directory, String fileName) throws IOException {
  if (fileName == null) {
   return false;
  }
  File baseDir = new File(directory == null ? "" : directory).getCanonicalFile();
  File target = new File(baseDir, fileName).getCanonicalFile();
  return target.getPath().startsWith(baseDir.getPath().endsWith(File.separator)
    ? baseDir.getPath() : baseDir.getPath() + File.separator);
 }

 private void connectWithMinor(final IENOCIFContext iContext, final boolean isRaceEnv,
   final boolean isExternal, final ENOCIFOID diOID, final IENOCIFDataModel minorObject)
   throws ENOCIFException, MatrixException {

  // The same relationship type that ENOVIFRenditionsPropHandler follows when it looks up
  // viewables.
  String relViewableDoc = ENOCIFUtil.getActualNameForAEFData(iContext, "relationship_C3DViewable");

  IENOCIFLogger logger = iContext.getLogger();

  if (isRaceEnv) {

   ENOCIFBusObject derivedobject = new ENOCIFBusObject(iContext, diOID);
   // push the User Agent context for the connection in RACE
   ContextUtil.pushContext(iContext.getENOVIAContext(), "User Agent", "", "eService Production");

   String userAfterContextPush = iContext.getENOVIAContext().getUser();
   logger.logDebug("[ENOVIFSaveServiceHandler:connectWithDupRelationship] After pushing Context " + "user name: "
     + userAfterContextPush);

   logger
     .logDebug("[ENOVIFSaveServiceHandler:connectWithDupRelationship] Minor IN RACE -> Connection of DD to C3D.........");

   try {
    // connect to the C3DViewable
    minorObject.connectTo(iContext, derivedobject, relViewableDoc);
    logger.logDebug("[ENOVIFSaveServiceHandler:connectWithDupRelationship] After connect to derived output object");
   } finally {
    // Pop the context again, also when the connect fails
    ContextUtil.popContext(iContext.getENOVIAContext());
   }

   // Logs the user before and after the pop, so the restore can be checked in the log.
   logger.logDebug("[ENOVIFSaveServiceHandler:execute]After popping " + userAfterContextPush + ": "
     + iContext.getENOVIAContext().getUser());

  } else {
   ENOCIFBusObject derivedobject = new ENOCIFBusObject(iContext, diOID);
   logger.logDebug("[ENOVIFSaveServiceHandler:connectWithDupRelationship] Minor Normal Connection of DD to C3D.........");
   // connect to the C3DViewable
   minorObject.connectTo(iContext, derivedobject, relViewableDoc);
   logger.logDebug("[ENOVIFSaveServiceHandler:connectWithDupRelationship] After connect to derived output object");
  }
 }
}
