/*
 * Builds the sorted list of type names returned to the GUI. It starts from the types derived from
 * the document type, removes the markup types, then adds the viewable-derived types except the C3D
 * viewable type. Symbolic names are first turned into actual type names. The derived-type lists
 * come from an MQL query, and any failure is reported as CIF00020.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ENOVIFGUIPropsHandler extends ENOVIFServiceHandler {
	
	private IENOCIFContext 	_context 	= null;

	public ENOVIFGUIPropsHandler(ENOVIFServiceRequest request) throws ENOCIFException {
		_context 	= getServiceContext(request);
	}

	@Override
	public ENOVIFServiceResponse execute() throws ENOCIFException {
		ENOVIFServiceResponse response = new ENOVIFServiceResponse();
		try {
			IENOCIFLogger logger = _context.getLogger();

			List result = new LinkedList();
			logger.logDebug("ENOVIFGUIPropsHandler :: execute()");
			
			String documentType = ENOCIFUtil.getActualNameForAEFData(_context, "type_DOCUMENTS");
			String viewableType = ENOCIFUtil.getActualNameForAEFData(_context, "type_Viewable");
			String markupType = ENOCIFUtil.getActualNameForAEFData(_context, "type_Markup");
			String c3dViewableType = ENOCIFUtil.getActualNameForAEFData(_context, "type_C3DViewable");
			
			List documentList = getAllTypesFromParentType(documentType);
			logger.logDebug("ENOVIFGUIPropsHandler :: execute() documentList: " + documentList);
			logger.logDebug("ENOVIFGUIPropsHandler :: execute()documentList.size(): " + documentList.size());
			List viewableList = getAllTypesFromParentType(viewableType);
			logger.logDebug("ENOVIFGUIPropsHandler :: execute() viewableList: " + viewableList);
			List markupList = getAllTypesFromParentType(markupType);
			logger.logDebug("ENOVIFGUIPropsHandler :: execute() markupList: " + markupList);
			
			// markupList holds what the query returned for the markup type; the markup type's own
			// name is removed separately.
			if(!documentList.isEmpty()){
				documentList.removeAll(markupList);
				documentList.remove(markupType);
			}
			logger.logDebug("ENOVIFGUIPropsHandler :: execute() after retainall documentList -- " + documentList);
			// Viewable types are added only when document types remain, so an empty document list
			// stays empty. List.remove drops just the first occurrence of the C3D viewable type.
			if(!documentList.isEmpty() && !viewableList.isEmpty()){
				documentList.addAll(viewableList);
				documentList.remove(c3dViewableType);
			}
			
			// Natural String order is case-sensitive, so names starting with uppercase letters
			// sort before lowercase ones.
			Collections.sort(documentList);
			logger.logDebug("ENOVIFGUIPropsHandler :: execute() result -- " + documentList);
			response.setResponseObject(documentList);
			
		} catch (Exception e) {
			IENOCIFLogger logger = _context.getLogger();
			logger.logDebug("ENOVIFGUIPropsHandler :: exception :  " + e.getMessage());
			logger.printStackTrace(e);
			throw new ENOCIFException("CIF00020", "CIF00020");
		}

		return response;
	}
	
	/**
	 * Runs "print type <type> select derivative dump" with the type bound as a parameter. The
	 * output is split on commas, and each piece is trimmed, with blank pieces dropped. For
	 * example, "A, B,,C" gives [A, B, C]. A failed command returns an empty list.
	 */
	private List getAllTypesFromParentType(String type) throws MatrixException {
		List typeList = new LinkedList();
		IENOCIFLogger logger = _context.getLogger();
		String result = "";
		MQLCommand mqlCommand = new MQLCommand();
		boolean bReturnVal = mqlCommand.executeCommand(_context.getENOVIAContext( ), "print type $1 select $2 $3", new String[] { type,"derivative","dump"});
		logger.logDebug("ENOVIFGUIPropsHandler :: getAllTypeDerivedFromDocument : bReturnVal " + bReturnVal);
		if(!bReturnVal){
			result = "";
		} else {
			result = mqlCommand.getResult();
		}
		if (result != null && result.length() > 0) {
			String typeNames[] = result.split(",");
			for (int i = 0; i < typeNames.length; i++) {
				String typeName = typeNames[i];
				// keep every non-blank type name
				if (typeName.trim().length() > 0) {
					typeList.add(typeName.trim());
				}
			}
		} 
		logger.logDebug("ENOVIFGUIPropsHandler :: getAllTypeDerivedFromDocument : typeList " + typeList);
		return typeList;
	}
}
