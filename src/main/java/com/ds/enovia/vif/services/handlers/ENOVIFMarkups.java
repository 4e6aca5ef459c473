/*
 * Saves a markup file uploaded from the viewer as an ENOVIA business object and returns the
 * markup's doc id. execute reads the markup type, an optional existing markup id and the file name
 * from the request's DMS properties, and rejects names with special characters. saveMarkup checks
 * the markup policy and then calls saveMarkupIntoEnovia. That method either checks the file into
 * an existing markup object or creates a new markup under the document's viewable, which is
 * created first if it is missing. The checkin host is stored in a field by execute before any
 * save, so execute must run first.
 */
package com.ds.enovia.vif.services.handlers;

import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.DMSProperty;
import com.cimmetry.vuelink.util.MarkupPolicyGenerator;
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
import com.ds.enovia.vif.util.ENOVIFStringUtil;
import com.ds.enovia.vif.util.ENOVIFUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Handler for one markup save request; the context, logger, request and config bean are captured
 * per instance by the constructor.
 */
public class ENOVIFMarkups extends ENOVIFServiceHandler {
    public static final String TYPE_TEXT = "text/plain";
    public static final String TYPE_STREAM = "application/octet-stream";
    private IENOCIFContext _context= null;
    private ENOVIFServiceRequest request = null;
    boolean bReadOnly = false;
    IENOCIFLogger _logger = null;
    private ENOVIFConfigObjectBean _configBean = null;
    /**
     * Filled by execute from the FCS URL and viewer server, then read by both checkin calls in
     * saveMarkupIntoEnovia.
     */
    private String sHostNameForCheckin = null; 
    /**
     * Rights the viewable inherits from the document; the markup objects inherit the narrower
     * markupAccessRights set below.
     */
    public static final String viewableAccessRights = "read,show,checkout,delete,changeowner,changename"; 
    public static final String markupAccessRights = "read,show,checkout";


    public ENOVIFMarkups(ENOVIFServiceRequest req) throws ENOCIFException {
        _context =  getServiceContext(req);
        _logger = _context.getLogger();
        this.request = req;
        // checkMarkupPolicy reads the policy file name from this bean, taken from the session
        // attribute "C3DConfigObject".
        _configBean = (ENOVIFConfigObjectBean)req.getHttpServletRequest().getSession().getAttribute("C3DConfigObject");
    }

    public ENOVIFServiceResponse execute() throws ENOCIFException {
        StringList specialCharList = request.getSessionData().getspecialCharList();
        _logger.logDebug("[ENOVIFMarkups:execute] Entering");
        ENOVIFServiceResponse resp = new ENOVIFServiceResponse();
        IENOCIFSessionData sessionData = request.getSessionData();
        ENOVIFServiceDocAttrs docAttrs = request.getDocAttributes();
        Property[] propArgs = request.getQuery().getDMSArgsProperties();
        String markupType = null;
        String objectId = docAttrs.getID();
        String objectFormatName = docAttrs.getFileFormat();
        String objectFileName = docAttrs.getFileName();
        String markupID = null;
        String markupDocID = null;
        
        String efcs_URL = sessionData.getEFCS_URL();
        // The viewer server and the FCS URL together decide the checkin host, which must be known
        // before saveMarkupIntoEnovia runs.
        String jVueServer = ENOVIFUtil.getJVueServer(_context.getENOVIAContext(), objectId, objectFormatName, objectFileName, efcs_URL);
        sHostNameForCheckin = ENOVIFUtil.getHostNameForCheckin(_context, efcs_URL, jVueServer);
        
        try{
            // The upload stream is obtained before the properties are parsed and is later written
            // to a temp file by saveMarkupIntoEnovia.
            InputStream markupStream = ENOVIFUtil.getFileInputStreamFromArgs(_context, request);
            // With no DMS properties nothing is saved, and the response carries a null doc id.
            if(propArgs != null){
                // Each matching property overwrites the earlier value, so if a name repeats, the
                // last occurrence wins.
                for(int i = 0; i < propArgs.length; i++)
                {
                    Property prop = propArgs[i];
                    String propName = prop.getName();
                    if ("CSI_MarkupType".equals(propName)) {
                        markupType = prop.getValue();
                        _logger.logDebug("[ENOVIFMarkups:execute] markupType::" + markupType);
                    }

                    // A non-null CSI_DocID makes saveMarkup update that existing markup instead of
                    // creating a new one.
                    if ("CSI_DocID".equals(propName)) {
                        markupID = prop.getValue();
                        _logger.logDebug("[ENOVIFMarkups:execute] markupId..." + markupID);
                    }
                }

                // The file name is the value of the first property, whatever that property is
                // called. An empty array throws here; the generic catch reports CIF00020.
                String fileName = propArgs[0].getValue();
                
                // A "~"-delimited doc id carries the markup file name as its third part
                String markupFileName = null;
                if( fileName != null && fileName.length() > 0 && fileName.contains( "~" ) ) {
                    // The markup file name is the third part of the "~"-delimited doc id. For
                    // example, "A~B~note.xml" gives "note.xml".
                    markupFileName = (String) ENOVIFStringUtil.parseDocIdString(fileName).get(2);
                }
                else {
                    markupFileName = fileName;
                }

                _logger.logDebug("[ENOVIFMarkups:execute] objectId: "+objectId);
                _logger.logDebug("[ENOVIFMarkups:execute] objectFormatName: "+objectFormatName);
                _logger.logDebug("[ENOVIFMarkups:execute] objectFileName: "+objectFileName);
                _logger.logDebug("[ENOVIFMarkups:execute] fileName: "+markupFileName);

                // Rejects the whole request with CIF00046 before anything is written or checked
                // in.
                if (ENOVIFUtil.checkForSpecialCharacters(_context,markupFileName,specialCharList)) {
                      _logger.logDebug("MarkupName contains specialCharacter. Throwing an Exception.......");
                      throw new ENOCIFException("CIF00046", "CIF00046");
                }
                
                markupDocID = saveMarkup(_context, objectId, markupID, markupFileName, markupType, false, markupStream, sessionData, objectFileName);
                _logger.logDebug("[ENOVIFMarkups:execute] markupDocId: " + markupDocID);
            }
        }catch(ENOCIFException e){
            _logger.printStackTrace(e);
            throw e;
        }
        catch(Exception e){
            _logger.printStackTrace(e);
            throw new ENOCIFException("CIF00020", "CIF00020");
        }
       
        resp.setResponseObject(markupDocID);
        return resp;
     } //end execute

    /**
     * Chooses between a new and an existing markup from whether markupID is null, and returns the
     * three-part id built or passed through by saveMarkupIntoEnovia.
     */
    public String saveMarkup(IENOCIFContext context, String objectId, String markupID, String fileName, String markupType, 
                                boolean readOnlyFlag, InputStream markupStream, IENOCIFSessionData sessionData, String objectFileName) throws ENOCIFException {
        String markupDocID = null;
        try {
            String userInMarkup = context.getENOVIAContext().getUser();
            _logger.logDebug("[ENOVIFMarkups:saveMarkup] userInMarkup - "+userInMarkup );
            _logger.logDebug("[ENOVIFMarkups:saveMarkup] filename - "+ fileName);
            _logger.logDebug("[ENOVIFMarkups:saveMarkup] markupType - "+ markupType);
            _logger.logDebug("[ENOVIFMarkups:saveMarkup]  mrkID - "+ markupID);
            _logger.logDebug("[ENOVIFMarkups:saveMarkup] docID - "+objectId);
            
            // For a new markup, the policy is checked against the parent document's id with the
            // "SaveNewMarkup" action.
            if ( (markupID == null) && checkMarkupPolicy(context, objectId, fileName, markupType, "SaveNewMarkup") ) {
               _logger.logDebug("[ENOVIFMarkups:saveMarkup] Handling for New Markup.");
                markupDocID = saveMarkupIntoEnovia(objectId, fileName, markupType, readOnlyFlag, markupStream, null, sessionData, objectFileName);
            } else if( (markupID != null)  &&  checkMarkupPolicy(context, markupID, fileName, markupType, "SaveExistingMarkup") ) {
                 _logger.logDebug("[ENOVIFMarkups:saveMarkup] Updating existing Markup.");
                markupDocID = saveMarkupIntoEnovia(objectId, fileName, markupType, readOnlyFlag, markupStream, markupID, sessionData, objectFileName);
            } else {
                // Reached when the policy forbids the action, whichever branch applied.
                throw new ENOCIFException("CIF00030", "CIF00030");
            }
        } catch (ENOCIFException e){
            _logger.printStackTrace(e);
            throw e;
        } catch (Exception e) {
            _logger.printStackTrace(e);
            throw new ENOCIFException("CIF00020", "CIF00020");
        }
        return markupDocID;
    }
    
    /**
     * Returns true without consulting any policy when no policy file is configured. Otherwise it
     * evaluates the named action on docName against the policy file.
     */
    public boolean checkMarkupPolicy( IENOCIFContext context, String docID, String docName, String markupType, String actionName ) throws ENOCIFException {
        boolean isAllowed = true;
      
        String policyFile = _configBean.getMarkupPolicyFile();
        _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] Entering");
        _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] Policy File name: " + policyFile);
        
        if (policyFile != null && !policyFile.isEmpty()) {
            try {
                MarkupPolicyGenerator mpg = new MarkupPolicyGenerator(policyFile);
                HashMap varTable = new HashMap();
                String currentUserName = context.getENOVIAContext().getUser();
                _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] currentUserName "+ currentUserName);
                _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] checkMarkupPolicy :: docID "+ docID);
                
                // The policy generator receives the current user under the variable name
                // $CURRENT_USER.
                varTable.put("$CURRENT_USER", currentUserName);

                // The four properties are wrapped as children of a single "Markup" property. The
                // current user is given as CSI_DocAuthor, so the policy sees the saver as the
                // author.
                DMSProperty[] dmsProperties = new DMSProperty[4];
                dmsProperties[0] = new DMSProperty("CSI_DocID",docID);
                dmsProperties[1] = new DMSProperty("CSI_DocName",docName);
                dmsProperties[2] = new DMSProperty("CSI_MarkupType",markupType);
                dmsProperties[3] = new DMSProperty("CSI_DocAuthor",currentUserName);

                DMSProperty docProp = new DMSProperty("Markup",dmsProperties);
                isAllowed = mpg.getMarkupPolicy(varTable, new DMSProperty[] {docProp}).isActionAllowed(actionName, docName);
                _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] checkMarkupPolicy :: actionName "+ actionName);
                
            } catch(IOException e) {
                _logger.printStackTrace(e);
                throw new ENOCIFException( "CIF00031", "CIF00031");
            }
        }

        _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] checkMarkupPolicy :: isAllowed "+ isAllowed);
        _logger.logDebug("[ENOVIFMarkups:checkMarkupPolicy] Exiting");
        return isAllowed;
    }
    
    /**
     * Has two paths: with markupID it re-checks the file into that markup and returns markupID
     * unchanged. Without it, it creates a markup object and returns "busId~format~fileName", the
     * form the first path parses back. MatrixExceptions become CIF00041 carrying the original
     * message.
     */
    private String saveMarkupIntoEnovia(String objectID, String fileName, String markupType, boolean readOnlyFlag, InputStream markupStream, String markupID, IENOCIFSessionData sessionData, String objectFileName) throws ENOCIFException, MatrixException {
        String markupId = markupID;
        _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Entering");
        try {
             String viewableObjectId  = null;
            _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Input MarkupID: " + markupId + " FileName: " + fileName + " MarkupType: " + markupType);
            // The format is derived from the viewer markup type and is used only when creating a
            // new markup; the existing path uses the format stored in its id.
            String markupFormat = ENOVIFUtil.getAVCorrespondingC3DFormat(_context, markupType);
            _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] C3D MarkupFormat from type: " + markupFormat);
            String dirName = sessionData.getTEMP_DIRECTORY_NAME();
            if( markupId != null ) {
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Markup ID is not null, saving markup file in existing Markup.");
                // The id must split into exactly three parts (business object id, format, file
                // name), or CIF00050 is thrown.
                final List idParts = ENOVIFStringUtil.parseDocIdString(markupId);
                if( (idParts == null) || (idParts.size() != 3) )
                    throw new ENOCIFException("CIF00050", "CIF00050");

                final String markupBusId = (String)idParts.get(0);
                final String markupFormatName = (String)idParts.get(1);
                final String tempFileName = (String)idParts.get(2);
                String displayMsg="Markup values: ";
                displayMsg ="[ENOVIFMarkups:saveMarkupIntoEnovia] "+displayMsg+ markupBusId+markupFormatName+tempFileName;
                _logger.logDebug(displayMsg);
                // The temp file is named by the id's third part, not by the fileName argument, and
                // checkin below reads that same name from dirName.
                ensureWithinDirectory(dirName, tempFileName);
                String tempFileToWrite = ENOVIFUtil.writeFileToTempLocation(dirName, tempFileName, markupStream);
                String msg="[ENOVIFMarkups:saveMarkupIntoEnovia] Temp markup file created: ";
                _logger.logDebug(msg+tempFileToWrite);

                String docBusObjId = ENOVIFUtil.getDocumentIdFromMarkupId(_context.getENOVIAContext(), markupBusId);
                // Keeps only the part before the first '~' of the returned value, which is the
                // document's business object id.
                docBusObjId =docBusObjId.substring(0, docBusObjId.indexOf('~'));
                msg="[ENOVIFMarkups:saveMarkupIntoEnovia] Apply Inherited access Existing Markup Object : cadID: ";
                _logger.logDebug(msg+docBusObjId+" MarkupId:"+markupBusId);
                // Access is re-inherited from the document before the checkin, so the markup's
                // rights follow the document's current rights.
                ENOVIFUtil.inheritAccess(_context, docBusObjId, markupBusId, markupAccessRights);
                msg="[ENOVIFMarkups:saveMarkupIntoEnovia] Checkin of markup File: Markup BusId: ";
                _logger.logDebug(msg+markupBusId+" FileName: "+tempFileName+" File Format:"+markupFormatName);
                
                BusinessObject markupObj = new BusinessObject(markupBusId);
                markupObj.checkinFile(_context.getENOVIAContext(), false, false, sHostNameForCheckin, markupFormatName, tempFileName, dirName);
                _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] After checkin of markup file");
            } else {
                // In the new-markup path the temp file takes the caller's file name, and the
                // checkin and Title attribute use that name too.
                ensureWithinDirectory(dirName, fileName);
                String tempFileToWrite = ENOVIFUtil.writeFileToTempLocation(dirName, fileName, markupStream);
                _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] markupID=null case; Temp Markup file created: " + tempFileToWrite);
                String busType = new ENOCIFBusObject(_context, objectID, "", "", "").getTypeName();
                _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] busType " + busType);
                // The viewable is looked up from the minor object of the document, matched by the
                // document's file name.
                String minorObjId = ENOVIFUtil.getMinorObjIdFromBusId(_context, objectID, busType);
                viewableObjectId  = ENOVIFUtil.getViewables(_context, minorObjId, objectFileName);
                String revision  = "1";
                
                // busName is "M-" + objectFileName + "-" + current milliseconds. For example,
                // "part.dwg" at 1234 ms gives "M-part.dwg-1234".
                String currentDate = (Calendar.getInstance()).getTimeInMillis()+"";
                StringBuffer buffer = new StringBuffer();
                buffer.append("M-");
                buffer.append(objectFileName);
                buffer.append('-');
                buffer.append(currentDate );
                String busName = buffer.toString();

                // A viewable is created when none exists; if creation also yields null, the block
                // below is skipped and the method returns null.
                if( viewableObjectId == null || viewableObjectId.isEmpty() ) {
                	_logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] viewableObjectId is null, creating a Viewable object.");
                	viewableObjectId = ENOVIFUtil.createViewableObject( _context, objectID, objectFileName );
                }

                _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] using viewableObjectId: "+ viewableObjectId);
                _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] using objectID: "+ objectID);

                if( viewableObjectId != null ) {
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] ******Apply Inherited access C3DViewable in ENOVIFMarkups***********");
                    ENOVIFUtil.inheritAccess( _context, objectID, viewableObjectId, viewableAccessRights );
                    final String mkpType = ENOCIFUtil.getActualNameForAEFData(_context, "type_C3DAutoVueMarkups");
                    final String mkpPolicy = ENOCIFUtil.getActualNameForAEFData(_context, "policy_C3DAutoVueMarkups");
                    final String titleAttribute = ENOCIFUtil.getActualNameForAEFData(_context, "attribute_Title");

                    // Create the viewer meta file object for the viewable
                    final ENOCIFOID viewableOid = new ENOCIFOID(viewableObjectId);
                    IENOCIFDerivedOutputSupport derivedOutput = new ENOVIFViewDocument(_context, viewableOid);
                    // Called for its effect on the viewable; the returned object is not used.
                    derivedOutput.getViewerMetaFileObject(_context);
                    String jVueMkupId = null;

                    final String description = "" ;
                    // Markup name uniqueness check
                    boolean uniqueMarkup = ENOVIFUtil.checkUniquenessOfMarkups(_context, viewableObjectId, fileName);
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] unique? " + uniqueMarkup);

                    if( ! uniqueMarkup ) {
                        _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Duplicate markup name.....");
                        throw new ENOCIFException( "CIF00047", "CIF00047");                 
                    }

                    final IENOCIFDataModel markUps = ENOCIFDataModelFactory.getDatModelInstance("derivedoutput");
                    try { 
                        // Any failure in creating the object or setting its Title is reported as
                        // CIF00042. An object already created before the failure is not removed.
                        markUps.create(_context, mkpType, busName, revision, mkpPolicy, description);
                        jVueMkupId = markUps.getOID().get_boID();
                        final ENOCIFBusObject mkpBusObj = new ENOCIFBusObject(_context, jVueMkupId, "", "", "");
                        mkpBusObj.setAttributeValue(_context,titleAttribute, fileName);
                    }catch (final Exception ex) {
                        _logger.printStackTrace(ex);
                        throw new ENOCIFException("CIF00042", "CIF00042");
                    }

                    // Inherit access from the major object
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] ******Apply Inherited access to Major Markup Object***********");

                    // Access comes from the parent document, not from the viewable, and uses the
                    // narrower markup rights.
                    ENOVIFUtil.inheritAccess(_context, objectID, jVueMkupId, markupAccessRights);

                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] CheckIn File for Bus Object: Markup BusId:" + jVueMkupId + " FileName: " + fileName + " FileFormat:" + markupFormat);
                    
                    final BusinessObject mkpBusOb = new BusinessObject(jVueMkupId);
                    // Checks in the temp file written above under the type-derived format, using
                    // the host chosen in execute.
                    mkpBusOb.checkinFile(_context.getENOVIAContext(), false, false, sHostNameForCheckin, markupFormat, fileName, dirName);

                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] After Checkin of Markup File connecting Markup to C3DViewable");
                    
                    // This three-part id is what the viewer sends back as CSI_DocID on a later
                    // save, leading to the existing-markup path.
                    markupId = jVueMkupId + "~" + markupFormat + "~" + fileName;
                    final String markupRelName = ENOCIFUtil.getActualNameForAEFData(_context, "relationship_Markup");
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] user before connecting Markup: " + _context.getENOVIAContext().getUser());

                    // Connect Markup to Viewable Object
                    // The markup is linked to the viewable only after its file has been checked
                    // in.
                    boolean isConnected = ENOVIFUtil.connectBusObjects(_context, viewableObjectId, jVueMkupId, markupRelName, true, null);   
                    // The connect result is only logged; a failed connection does not fail the
                    // save.
                    _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Markup connected to Viewable = ?? " + isConnected);
                    }

            }
    		
            _logger.logDebug("[ENOVIFMarkups:saveMarkupIntoEnovia] Exiting: markupID: " + markupId);
            
        } catch (MatrixException me) {
            _logger.printStackTrace(me);
            me.printStackTrace();
            throw new ENOCIFException( "CIF00041", me.getMessage());
            
        }
        return markupId;
    }

    /**
     * Throws CIF00050 unless name is non-empty and resolves to a path strictly below dirName. The
     * directory itself is also rejected.
     */
    private void ensureWithinDirectory(String dirName, String name) throws ENOCIFException {
        if (name == null || name.isEmpty()) {
            throw new ENOCIFException("CIF00050", "CIF00050");
        }
        try {
            // Both paths are made canonical, so ".." segments and links are resolved before
            // comparing. A null dirName is treated as an empty path.
            File base = new File(dirName == null ? "" : dirName).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Path.startsWith compares whole name elements, so "/tmp/ab/x" is not taken as lying
            // under "/tmp/a".
            if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
                throw new ENOCIFException("CIF00050", "CIF00050");
            }
        } catch (IOException e) {
            _logger.printStackTrace(e);
            throw new ENOCIFException("CIF00050", "CIF00050");
        }
    }
    
}
