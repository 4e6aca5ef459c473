/*
 * Builds the version list for a document-viewer request. It resolves the CAD object connected to
 * the requested object, gathers all of that CAD object's version ids and drops the CAD object
 * itself. Each remaining version then becomes a VERSION DMSProperty holding a doc id, a doc name
 * and an empty version. isCADType picks the builder: for CAD-derived types each version's own file
 * is used, and otherwise each version's derived outputs are expanded and only files of the
 * requested type and format are kept. Any exception inside the main try block is logged and
 * replaced by ENOCIFException CIF00020.
 */
package com.ds.enovia.vif.services.handlers;

import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.DMSProperty;
import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.datamodel.ENOCIFCDMModel;
import com.ds.enovia.cif.datamodel.ENOCIFDerivedOutputModel;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.util.ENOVIFUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.util.StringList;

/**
 * Handler that fetches all the version information from back-end and forms
 * DMSProperty objects
 */
public class ENOVIFListVersions extends ENOVIFServiceHandler {

    /**
     * Resolved once in the constructor from the request and reused by every backend call in
     * execute and its helpers.
     */
    private IENOCIFContext        _context     = null;
    private ENOVIFServiceRequest  request      = null;
    DMSProperty                   retProp      = null;
    /**
     * Assigned in execute before either list builder runs; both builders log through it, so they
     * depend on execute having set it first.
     */
    IENOCIFLogger                 _logger      = null;

    /**
     * Only stores the context and request; no backend work happens until execute.
     */
    public ENOVIFListVersions(ENOVIFServiceRequest request) throws ENOCIFException {
        _context = getServiceContext(request);
        this.request = request;
    }

    @Override
    public ENOVIFServiceResponse execute() throws ENOCIFException {
        ENOVIFServiceResponse response = new ENOVIFServiceResponse();
        _logger = _context.getLogger();
        ENOVIFServiceDocAttrs docAttributes = this.request.getDocAttributes();
        String originalURL = request.getQuery().getOriginalURL();
        _logger.logDebug("ENOVIFListVersions.execute()" + "originalUrl===" + originalURL);
        String cadObjectId = "";      
        // When the version list comes back null or empty, this stays null and the response carries
        // null rather than an empty array.
        DMSProperty[] versionList = null;
        String objectId = docAttributes.getID();

        _logger.logDebug("ENOVIFListVersions.execute()" + "objectId===" + objectId);
        String format = docAttributes.getFileFormat();
        _logger.logDebug("ENOVIFListVersions.execute()" + "format=== " + format);

        ENOCIFBusObject obj = new ENOCIFBusObject(_context, objectId, "", "", "");
        // Type of the requested object; in the non-CAD path only derived outputs of this same type
        // are listed.
        String selectedObjectType = obj.getTypeName();
        List documentList = new LinkedList();

        try {
            /* get the id of the connected CAD object */
            cadObjectId=ENOVIFUtil.getConnectedCADObjectId(_context, objectId);
            _logger.logDebug("ENOVIFListVersions.execute()"+ "busID=== " + cadObjectId);
            // Versions are looked up on the connected CAD object, not on the requested object, so
            // a viewable's version list comes from its CAD parent.
            ENOCIFCDMModel cdm = new ENOCIFCDMModel(_context, cadObjectId, "", "", "");
            documentList = cdm.getAllVersionObjects(_context,true);
            _logger.logDebug("ENOVIFListVersions.execute() versionsIds===" + documentList);

            /* the CAD object itself is not listed as a version */
            if (documentList != null && !documentList.isEmpty()) {
                // List.remove(Object) drops only the first entry equal to cadObjectId; if the id
                // is absent the list is unchanged.
                documentList.remove(cadObjectId);
                
                // Classification uses the requested object's type rather than the CAD object's, so
                // a viewable opened from a CAD object goes down the non-CAD path.
                boolean isCadType = isCADType(_context, objectId, documentList);
                _logger.logDebug("ENOVIFListVersions.execute() isCadType===" + isCadType);

                /**
                 * Noncad type scenario
                 */
                if (!isCadType) {

                    /**
                     * Remove the first id that is not a version object
                     */
                    for (int i = 0; i < documentList.size(); i++) {
                        String id = (String) documentList.get(i);
                        // The flag comes back as a string; only a case-insensitive "false"
                        // triggers removal, and any other value keeps the id.
                        String isVersion = ENOVIFUtil.isVersionObject(_context, id);
                        if (isVersion.equalsIgnoreCase("false")) {
                            
                            // The break right after removing means the index shift never skips an
                            // element and at most one id is removed; for example [v1, x, v2] with
                            // x not a version becomes [v1, v2].
                            documentList.remove(id);
                            
                            _logger.logDebug("ENOVIFListVersions.execute() : id removed is :" + id);
                            break;
                        }
                    }
                    _logger.logDebug("ENOVIFListVersions.execute() : NoCadType versionsIds:" + documentList);
                    versionList = getVersionListForViewableTypes(_context, documentList, selectedObjectType, format);
                }
                /**
                 * cad type scenario starts
                 */
                else {
                    versionList = getVersionListForCadTypes(_context, documentList);
                }
                /**
                 * cad type scenario ends
                 */

            }

        }
        catch (Exception e) {

            e.printStackTrace();
            _logger.printStackTrace(e);
            // The original cause is only logged; callers see the fixed code CIF00020.
            throw new ENOCIFException("CIF00020", "CIF00020");
        }
        _logger.logDebug("ENOVIFListVersions.execute()" + "versionList==" + versionList);
        response.setResponseObject(versionList);
        return response;
    }

    /**
     * For each version id, expands its derived outputs and keeps files whose output type matches
     * selectedObjectType case-insensitively and whose format equals format exactly. The array has
     * 2*docCount slots, but entries are written only at the version's own index iCount, so
     * versions without a match and every slot from docCount up stay null. ENOCIFException is
     * rethrown, while other exceptions are logged and the partly filled array is returned.
     */
    private DMSProperty[] getVersionListForViewableTypes(IENOCIFContext _context, List documentList, String selectedObjectType, String format)
            throws ENOCIFException {
        DMSProperty[] versionList;
        int docCount = documentList.size();
        versionList = new DMSProperty[2 * docCount];
        DMSProperty docProps[] = null;
        try {
            for (int iCount = 0; iCount < documentList.size(); iCount++) {
                String id = (String) documentList.get(iCount);

                ENOCIFDerivedOutputModel derivedOutputModel = new ENOCIFDerivedOutputModel(_context, id, "", "", "");
                List oIdList = derivedOutputModel.Expand(_context, "", true);
                _logger.logDebug("ENOVIFListVersions.getVersionListForViewableTypes() oIdList=== " + oIdList);
                String derivedOutputId = "";
                if (oIdList != null && !oIdList.isEmpty()) {
                    for (int fcount = 0; fcount < oIdList.size(); fcount++) {
                        ENOCIFOID derivedOutputOid = (ENOCIFOID) oIdList.get(fcount);
                        derivedOutputId = derivedOutputOid.get_boID();
                        ENOCIFBusObject busobject = new ENOCIFBusObject(_context, derivedOutputId, "", "", "");
                        String derivedOutputType = busobject.getTypeName();
                        if (selectedObjectType.equalsIgnoreCase(derivedOutputType)) {
                            Map objDetails = busobject.getObjectDetails(_context);
                            // The two lists are read in parallel by index, so entry i of the
                            // format list is taken as the format of file name i.
                            StringList fileNameList = (StringList) objDetails.get("format.file.name");
                            StringList fileFormatList = (StringList) objDetails.get("format.file.format");
                            _logger.logDebug("ENOVIFListVersions.getVersionListForViewableTypes() fileNameList=== "
                                    + (fileNameList == null ? 0 : fileNameList.size()));
                            // An output with no files is skipped and leaves the version's slot
                            // untouched.
                            if (fileNameList == null || fileNameList.size() <= 0)
                                continue;
                            else {
                                for (int fileCount = 0; fileCount < fileNameList.size(); fileCount++) {
                                    String fileName = (String) fileNameList.get(fileCount);
                                    String fileFormat = (String) fileFormatList.get(fileCount);
                                    // Example: output id 123, format PDF and file a.pdf give
                                    // 123~PDF~a.pdf.
                                    String strDocID = derivedOutputId + "~" + fileFormat + "~" + fileName;
                                    _logger.logDebug("ENOVIFListVersions.getVersionListForViewableTypes() strDocID " + strDocID);
                                    if (fileFormat != null && fileFormat.equals(format)) {
                                        _logger.logDebug("ENOVIFListVersions Found format equals ..format " + format);                     

                                        docProps = new DMSProperty[3];
                                        docProps[0] = new DMSProperty("CSI_DocID", strDocID); // Fill up 0th index with
                                        // docid
                                        docProps[1] = new DMSProperty("CSI_DocName", fileName); // Fill up 1st index
                                        // with doc name
                                        docProps[2] = new DMSProperty("CSI_Version", "");
                                        // The slot is keyed by version index, not by output or
                                        // file, so a later matching file for the same version
                                        // overwrites an earlier one.
                                        versionList[iCount] = new DMSProperty("VERSION", docProps);

                                    }

                                }

                            }

                        }

                    }
                }

            }
        }
        catch (ENOCIFException e) {
            _logger.printStackTrace(e);
            throw e;
        }
        catch (Exception e) {
            _logger.printStackTrace(e);

        }
        return versionList;
    }

    /**
     * Builds one entry per version from the file name and format that
     * getFilesAndFormatInfoForObject returns for it, each read as a single string. A version whose
     * name or format is null or empty leaves its slot null, so the array matches documentList in
     * length and position.
     */
    private DMSProperty[] getVersionListForCadTypes(IENOCIFContext _context, List documentList) throws ENOCIFException {

        DMSProperty[] versionList = new DMSProperty[documentList.size()];
        DMSProperty docProps[] = null;

        for (int iCount = 0; iCount < documentList.size(); iCount++) {
            String id = (String) documentList.get(iCount);
            _logger.logDebug("ENOVIFListVersions.getVersionListForCadTypes() objectId=== " + id);
            ENOCIFBusObject object = new ENOCIFBusObject(_context, id, "", "", "");
            // The result is cast to HashMap; a different Map type throws ClassCastException, which
            // propagates to execute and becomes CIF00020.
            HashMap dataMap = (HashMap) object.getFilesAndFormatInfoForObject(_context, "");
            String fileName = (String) dataMap.get("format.file.name");
            _logger.logDebug("ENOVIFListVersions.getVersionListForCadTypes() fileNAme=== " + fileName);
            String fileFormat = (String) dataMap.get("format.file.format");
            _logger.logDebug("ENOVIFListVersions.getVersionListForCadTypes() fileFormat=== " + fileFormat);

            if (fileName != null && fileName.length() > 0 && fileFormat != null && fileFormat.length() > 0) {
                String strDocID = id + "~" + fileFormat + "~" + fileName;
                docProps = new DMSProperty[3];
                docProps[0] = new DMSProperty("CSI_DocID", strDocID); // Fill up 0th index with docid
                docProps[1] = new DMSProperty("CSI_DocName", fileName); // Fill up 1st index with doc name
                docProps[2] = new DMSProperty("CSI_Version", "");
                versionList[iCount] = new DMSProperty("VERSION", docProps);
            }
        } // for loop ends
        return versionList;
    }

    /**
     * Returns true when the object's type is among the derived types of either type_CADModel or
     * type_CADDrawing, each symbolic name first resolved to its actual name. Any exception is
     * logged and yields false, so a lookup failure routes the request to the non-CAD path.
     */
    private boolean isCADType(IENOCIFContext _context, String objectId, List versionsIds) {
        boolean isCadType = false;
        _logger = _context.getLogger();
        try {
            List derivedTypeListForCadDrawingNames = ENOVIFUtil.getAllDerivedTypesOfGivenType(_context, ENOCIFUtil
                    .getActualNameForAEFData(_context, "type_CADModel"));
            List derivedTypeListForCadModelNames = ENOVIFUtil.getAllDerivedTypesOfGivenType(_context, ENOCIFUtil.getActualNameForAEFData(
                    _context, "type_CADDrawing"));
            BusinessObject busobject = new BusinessObject(objectId);
            // Opens the object on the ENOVIA context only long enough to read its type name, then
            // closes it.
            busobject.open(_context.getENOVIAContext());
            String selectedObjectType = busobject.getTypeName();
            busobject.close(_context.getENOVIAContext());
            if (derivedTypeListForCadDrawingNames != null && !derivedTypeListForCadDrawingNames.isEmpty()) {
                if (derivedTypeListForCadDrawingNames.contains(selectedObjectType)) {
                    isCadType = true;
                }

            }

            if (derivedTypeListForCadModelNames != null && !derivedTypeListForCadModelNames.isEmpty()) {
                if (derivedTypeListForCadModelNames.contains(selectedObjectType)) {
                    isCadType = true;
                }

            }

        }
        catch (Exception e) {
            _logger.printStackTrace(e);

        }
        return isCadType;
    }
}
