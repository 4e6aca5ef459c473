/*
 * Looks up the viewable rendition stored for a CAD document file and returns its identifier.
 * execute walks the document's relationships and keeps those of the viewable relationship type
 * whose target is a viewable-type object. It strips the trailing timestamp from each viewable's
 * name so the name can be matched against the requested file name. For a match it reads the
 * viewable's format with an MQL print, asks for the file checked in under that format, and builds
 * a "viewableId~format~fileName" identifier. The response holds that identifier, or null when
 * nothing matched or an exception ended the walk.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;

import java.util.Enumeration;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;

/**
 * 
 * This is class implements the behavior required to process getRenditionProperties
 * web service request
 *
 */
public class ENOVIFRenditionsPropHandler extends ENOVIFServiceHandler {

	/**
	 * Built from the request in the constructor; supplies the database context, the logger and the
	 * name lookups that execute uses.
	 */
	private IENOCIFContext _context = null;
	/**
	 * Kept so execute can read the document attributes of the request.
	 */
	private ENOVIFServiceRequest request = null;

	/**
	 * Constructor takes the vifRequest object to get the context details.
	 * 
	 * @param request the service request
	 * @throws ENOCIFException
	 */
	public ENOVIFRenditionsPropHandler(ENOVIFServiceRequest request) throws ENOCIFException {
		_context = getServiceContext(request);
		this.request = request;

	}

	/**
	 * Implements the execute method of the super class
	 */
	public ENOVIFServiceResponse execute() throws ENOCIFException {
		IENOCIFLogger logger = _context.getLogger();
		ENOVIFServiceResponse vifResponse = new ENOVIFServiceResponse();
		String docId = null;

		try {
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] Entering");

			Context mxContext = _context.getENOVIAContext();
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] mxContext : " + mxContext);

			ENOVIFServiceDocAttrs docAttrs = request.getDocAttributes();
			String objectId = docAttrs.getID();
			String formatName = docAttrs.getFileFormat();
			String objectFileName = docAttrs.getFileName();

			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] objectId : " + objectId);
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] formatName : " + formatName);
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] objectFileName : " + objectFileName);

			// Symbolic names are resolved to the installed schema names, so the comparisons below
			// are made against the names actually in use.
			String viewableRelName = ENOCIFUtil.getActualNameForAEFData(_context,
					"relationship_C3DViewable");
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] viewableRelName : " + viewableRelName);
			String viewableType = ENOCIFUtil.getActualNameForAEFData(_context, "type_C3DViewable");

			BusinessObject docBusobj = new BusinessObject(objectId);
			RelationshipList listRel = docBusobj.getFromRelationship(mxContext);
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] listRel : " + listRel);

			Enumeration relationships = listRel.elements();
			logger.logDebug("[ENOVIFRenditionsPropHandler:execute] relationships : " + relationships);
			
			while (relationships.hasMoreElements()) {
				Relationship relationship = (Relationship) relationships.nextElement();

				logger.logDebug("[ENOVIFRenditionsPropHandler:execute] relationship.getTypeName(): " + relationship.getTypeName());

				String businessObjectType = relationship.getTo().getTypeName();
				String viewableId = relationship.getTo().getObjectId();

				// Both the relationship type and the target type are compared ignoring case; a
				// relationship of any other type, or a target with no id or type, is skipped.
				if (relationship.getTypeName().equalsIgnoreCase(viewableRelName) && (viewableId != null) && (businessObjectType != null)) {
					if (viewableType.equalsIgnoreCase(businessObjectType)) {
						ENOCIFBusObject cifDerivedObject = new ENOCIFBusObject(_context, viewableId, "", "", "");

						String busObjName = cifDerivedObject.getName(); // will get <derived obj name><time stamp>

						logger.logDebug("[ENOVIFRenditionsPropHandler:execute] busObjName:" + busObjName);

						int len = busObjName.length();
						logger.logDebug("[ENOVIFRenditionsPropHandler:execute] len:" + len);
						// With a name such as "part.dwg1234567890123" (length 21), substring(0, 8)
						// leaves "part.dwg"; the file name match below also ignores case.
						busObjName = busObjName.substring(0, len - 13);// removing last 13 chars of time stamp
						logger.logDebug("[ENOVIFRenditionsPropHandler:execute] Existing Viewable Name:" + busObjName);
						if (null != busObjName && busObjName.equalsIgnoreCase(objectFileName)) {

							// The format is read from the viewable (viewableId). The value is the text
							// after the first '|' in the output.
							String strMQLPrintCmd = "print bus $1 select $2 $3 $4";
							String[] mqlArgs = new String[] {viewableId,"format","dump","|"};
							String formatDump = ENOCIFUtil.executeMQL(_context, strMQLPrintCmd, mqlArgs);
							// When the output holds no '|', indexOf gives -1 and the whole output
							// is kept as the format.
							String strFormat = formatDump.substring(formatDump.indexOf('|') + 1, formatDump.length());
							logger.logDebug("[ENOVIFRenditionsPropHandler:execute]Viewable format: " + strFormat);

							// The file name is taken from the "format.file.name" entry of the map
							// built for that format.
							String fileName = (String) cifDerivedObject.getFilesAndFormatInfoForObject(_context, strFormat)
									.get("format.file.name");
							logger.logDebug("[ENOVIFRenditionsPropHandler:execute] fileName: " + fileName);
							// A viewable whose format holds no file leaves docId unchanged, so an
							// earlier match, if any, is kept.
							if ((fileName != null) && !fileName.isEmpty()) {
								// Form is "viewableId~format~fileName". The loop does not stop, so a
								// later matching viewable overwrites an earlier docId.
								docId = viewableId + "~" + strFormat + "~" + fileName;

								logger.logDebug("[ENOVIFRenditionsPropHandler:execute] MetaFileDocId: " + docId);
							} else {
								logger.logDebug("[ENOVIFRenditionsPropHandler:execute] Meta file name is empty, breaking loop.");
							}
						} // C3DViewable name and cad file name match
					} // related object is a C3DViewable
				}
			} // while
		} catch (Exception e) {
			// Any failure, including one in the name lookups above, only prints the trace, so the
			// caller receives whatever docId held at that point, possibly null.
			e.printStackTrace();
		}

		logger.logDebug("[ENOVIFRenditionsPropHandler:execute] returning MetaFileDocId: " + docId);
		// null is passed through as the response object when no viewable matched.
		vifResponse.setResponseObject(docId);
		return vifResponse;
	}
}
