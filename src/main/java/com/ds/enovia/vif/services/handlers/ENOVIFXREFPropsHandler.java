/*
 * Answers a cross-reference request for one business object by expanding it along the
 * relationships that an xref schema file assigns to its type, then turning each business id the
 * expander returns into a row that holds a document id and a file name. The constructor takes the
 * configuration bean from the HTTP session and fixes the selects. execute fills the static schema
 * maps once under a class lock, builds the relationship and direction table for the input type,
 * and expands the object. For each business id it may switch to the latest revision, then adds any
 * family-instance rows and the object's own file row. Each row is a map whose CSI_DocID is
 * "id~format~file" and whose Name is the file name.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.datamodel.ENOCIFObjectExpander;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.util.ENOVIFStringUtil;
import com.ds.enovia.vif.util.ENOVIFUtil;
import com.ds.enovia.vif.util.ENOVIFXmlParser;
import com.matrixone.apps.domain.util.FrameworkUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.File;
import matrix.db.FileList;
import matrix.util.StringList;

public class ENOVIFXREFPropsHandler extends ENOVIFServiceHandler {
	/*
	 * to get the services for xref props for objectCollection.
	 */
	private IENOCIFContext _context = null;

	private ENOVIFServiceRequest request = null;

	/**
	 * Holds the session attribute "C3DConfigObject", which supplies the xref view name and the
	 * schema file name; if the attribute is absent this stays null, and execute then fails inside
	 * its try block and reports CIF00020.
	 */
	private ENOVIFConfigObjectBean _configBean = null;

	/**
	 * Fetched for each expanded object; execute and processFamilyInstance read only type and name
	 * from these selects.
	 */
	private StringList busSelects = null;

	public static final String str_NAME = "name";

	public static final String str_ID = "id";
	public static final String str_TYPE = "type";
	public static final String str_REVISION = "revision";
	public static final String str_LATESTVERSION = "LatestVersion";
	public static final String str_iPART = "iPart";
	public static final String str_iASM = "iAssembly";

	/**
	 * Static, so the schema is parsed once and shared by every handler instance; both type maps
	 * use a type name as the key and hold relationship names as the values.
	 */
	private static Map<String, Vector<String>> fromTypeRelationshipsMap = null;
	private static Map<String, Vector<String>> toTypeRelationshipsMap = null;
	private static Map<String, Vector<String>> circularRelationshipsMap = null;
	/**
	 * Reassigned by every execute from the schema's circular entry and passed to both expanders,
	 * so processFamilyInstance sees the list set by the most recent execute.
	 */
	private static List<String> circularRelationships = new Vector();

	public ENOVIFXREFPropsHandler(ENOVIFServiceRequest request)
			throws ENOCIFException {
		this._context = getServiceContext(request);
		this.request = request;
		this._configBean = (ENOVIFConfigObjectBean) request
				.getHttpServletRequest().getSession()
				.getAttribute("C3DConfigObject");
		this.busSelects = new StringList();
		this.busSelects.add("id");
		this.busSelects.add("type");
		this.busSelects.add("name");
		this.busSelects.add("revision");
	}

	@Override
	public ENOVIFServiceResponse execute() throws ENOCIFException {
		IENOCIFLogger logger = this._context.getLogger();

		ENOVIFServiceResponse response = new ENOVIFServiceResponse();
		try {
			// The document attribute id is used directly as a business object id.
			String pidOrId = this.request.getDocAttributes().getID();

			// Stays "AsStored" unless the configuration bean names another view; only
			// "LatestVersion", compared without case, changes which ids are reported.
			String viewName = "AsStored";
			String pid = "";
			logger
					.logDebug("[ENOVIFXREFPropsHandler :: execute()] method");

			// One handler at a time fills the shared maps, so none reads them half filled.
			synchronized (ENOVIFXREFPropsHandler.class) {
				populateFromTypeToTypeRelationshipMapsIfNotDone();
			}

			StringList outAs = new StringList();
			// Only the first entry under "circularReferenceRelLike" is used; it is a
			// comma-separated list of relationship names. If the key is missing, the exception is
			// caught below and reported as CIF00020.
			String relpatternRetrieved = circularRelationshipsMap
					.get("circularReferenceRelLike").iterator().next();
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] circularRel: "
							+ relpatternRetrieved);
			circularRelationships = FrameworkUtil.split(relpatternRetrieved,
					",");
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] circularRelationships: "
							+ circularRelationships);
			// Passed to the expander as its recursion level; the family expansion passes 1
			// instead.
			short recurseLevel = -1;

			if (this._configBean.getC3dXrefViewApplied() != null) {
				viewName = this._configBean.getC3dXrefViewApplied();
			}
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] :xrefViewApplied "
							+ viewName);
			// The object is opened only to read its type name, which picks the relationship table
			// and decides whether family handling applies.
			BusinessObject busObj = new BusinessObject(pidOrId);
			busObj.open(this._context.getENOVIAContext());
			String typeName = busObj.getTypeName();
			busObj.close(this._context.getENOVIAContext());

			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] typeName......."
							+ typeName);

			// Xrefs of the input object as a family instance are gathered before expansion and
			// appended after every child; with no children they are the whole response. The result
			// is null for a non-family type.
			List xREFForFamilyInstance = processFamilyInstance(this._context,
					pidOrId, viewName, typeName);

			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] new  busID: "
							+ pidOrId + " Bus type:" + typeName);
			// Each relationship name in this table maps to the direction "to" or "from" that the
			// expander is given.
			Hashtable fromSideToSideRelMapForType = (Hashtable) getFromSideToSideRelMapForType(typeName);
			ENOCIFObjectExpander expander = new ENOCIFObjectExpander(
					new String[] { pidOrId }, circularRelationships,
					fromSideToSideRelMapForType, this.busSelects, outAs,
					recurseLevel);
			expander.expandInputObjects(this._context.getENOVIAContext());

			Map busIdRelIdsMap = expander.getBusIdRelidChildBusIdMap();
			logger.logDebug("Inside xref busIdRelIdsMap - " + busIdRelIdsMap);

			// With no expanded children and no family xrefs the response object is never set.
			if ((busIdRelIdsMap != null) && (!busIdRelIdsMap.isEmpty())) {
				// Each key is treated as a business id whose selected type and name the expander
				// already holds.
				Iterator itr = busIdRelIdsMap.keySet().iterator();
				int size = busIdRelIdsMap.size();
				Vector xRefVector = new Vector(size);
				BusinessObjectWithSelect boObjInfo = null;
				String parentType = null;
				String parentName = null;

				while (itr.hasNext()) {
					pid = (String) itr.next();

					boObjInfo = expander.getBusinessObjectWithSelect(pid);

					parentType = boObjInfo.getSelectData("type");
					parentName = boObjInfo.getSelectData("name");

					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute] :info "
									+ pid
									+ " : "
									+ parentType
									+ " "
									+ "Name "
									+ parentName);

					// Under the LatestVersion view the id is replaced by the latest revision found
					// by type and name, and both the family lookup and the file row below use that
					// replaced id.
					if ((viewName != null)
							&& (viewName.equalsIgnoreCase("LatestVersion"))) {
						pid = ENOVIFUtil.getLatestRevisionStringId(
								this._context, parentType, parentName);
					}
					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute] :parentId after view "
									+ pid);
					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute]  parentType.."
									+ parentType);
					// A family-type child adds its family rows before its own row; other types
					// return null and add nothing. For children A (family) and B the vector
					// becomes A's family rows, A's row, B's row, then the input's family rows.
					List xREFForFamilyRecursive = processFamilyInstance(
							this._context, pid, viewName, parentType);
					if ((xREFForFamilyRecursive != null)
							&& (!xREFForFamilyRecursive.isEmpty())) {
						xRefVector.addAll(xREFForFamilyRecursive);
					}
					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute]  xREFForFamilyRecursive.."
									+ xREFForFamilyRecursive);

					// Adds nothing when the object has no file in the chosen format or when the
					// lookup fails, because that method logs its errors and returns without a row.
					populateXrefVectorWithObjectDetails(this._context, pid,
							xRefVector);
				}

				if ((xREFForFamilyInstance != null)
						&& (!xREFForFamilyInstance.isEmpty())) {
					xRefVector.addAll(xREFForFamilyInstance);
				}

				logger.logDebug("[ENOVIFXREFPropsHandler:execute] xRefVector.. "
						+ xRefVector);
				response.setResponseObject(xRefVector);
			} else if ((xREFForFamilyInstance != null)
					&& (!xREFForFamilyInstance.isEmpty())) {
				response.setResponseObject(xREFForFamilyInstance);
			}
		} catch (Exception e) {
			// Any failure is reported only as CIF00020, so the cause survives only in this log.
			logger.printStackTrace(e);
			throw new ENOCIFException("CIF00020", "CIF00020");
		}

		return response;
	}

	/**
	 * Chooses a format with getFormatNameForObject, lists the object's files in that format and
	 * reports one of them. It uses the first file unless that file ends in ".cfg" and a second
	 * file exists. For files [x.cfg, x.prt] the row's Name is x.prt and its CSI_DocID is
	 * "id~fmt~x.prt". Exceptions are logged and swallowed, so the caller's vector simply lacks the
	 * row.
	 */
	private void populateXrefVectorWithObjectDetails(
			IENOCIFContext context, String objectId, List xRefVector) {
		IENOCIFLogger logger = context.getLogger();
		try {
			logger
					.logDebug("[ENOVIFXREFPropsHandler:populateXrefVectorWithObjectDetails] Input Object Id "
							+ objectId);

			BusinessObject boObj = new BusinessObject(objectId);
			String formatName = getFormatNameForObject(context, objectId);

			logger
					.logDebug("[ENOVIFXREFPropsHandler:populateXrefVectorWithObjectDetails] FormatName "
							+ formatName);

			boObj.open(context.getENOVIAContext());
			FileList fileList = boObj.getFiles(context.getENOVIAContext(),
					formatName);

			logger
					.logDebug("[ENOVIFXREFPropsHandler:populateXrefVectorWithObjectDetails] FileList.size() "
							+ fileList.size());

			boObj.close(context.getENOVIAContext());
			if ((fileList != null) && (!fileList.isEmpty())) {
				String fileName = ((File) fileList.get(0)).getName();

				// A lone ".cfg" file is still reported, because the switch needs a second file.
				if ((fileName != null) && (fileName.endsWith(".cfg"))
						&& (fileList.size() > 1)) {
					fileName = ((File) fileList.get(1)).getName();
					logger
							.logDebug("[ENOVIFXREFPropsHandler:populateXrefVectorWithObjectDetails] .cfg case: FileName: "
									+ fileName);
				}

				// The id, format and file name are joined with "~", so the parts can be read back
				// only if none of them contains that character.
				String docid = objectId + "~" + formatName + "~" + fileName;
				logger
						.logDebug("[ENOVIFXREFPropsHandler:populateXrefVectorWithObjectDetails] DOCID: "
								+ docid);

				Map row = new HashMap();
				row.put("CSI_DocID", docid);
				row.put("Name", fileName);
				xRefVector.add(row);
			}
		}

		catch (Exception e) {
			logger.printStackTrace(e);
		}
	}

	/**
	 * Returns null when the type name contains none of "Instance", "iPart" or "iAssembly" (a
	 * case-sensitive substring match), and otherwise returns a vector that may be empty. It
	 * expands one level, following InstanceOf in the "from" direction and DerivedOutput in the
	 * "to" direction, with their symbolic names resolved to actual names. An exception is logged,
	 * and the rows gathered before it are still returned.
	 */
	private List processFamilyInstance(IENOCIFContext context,
			String busID, String viewName, String objType)
			throws ENOCIFException {
		IENOCIFLogger logger = context.getLogger();
		Vector xRefVector = new Vector();
		try {
			logger
					.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: busID: "
							+ busID);
			logger
					.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: objType:  "
							+ objType);

			if ((objType != null)
					&& ((objType.contains("Instance"))
							|| (objType.contains("iPart")) || (objType
								.contains("iAssembly")))) {
				Hashtable relAndDirMap = new Hashtable();
				relAndDirMap.put(ENOCIFUtil.getActualNameForAEFData(context,
						"relationship_InstanceOf"), "from");
				relAndDirMap.put(ENOCIFUtil.getActualNameForAEFData(context,
						"relationship_DerivedOutput"), "to");

				ENOCIFObjectExpander expander = new ENOCIFObjectExpander(
						new String[] { busID }, circularRelationships,
						relAndDirMap, this.busSelects, new StringList(),
						(short) 1);
				logger
						.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: expander: "
								+ expander);

				expander.expandInputObjects(context.getENOVIAContext());

				Map busIdRelIdFromFamilyMap = expander.getBusIdRelidChildBusIdMap();
				if (busIdRelIdFromFamilyMap != null) {
					logger
							.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: busIdRelIdFormFamilyMap: "
									+ busIdRelIdFromFamilyMap);

					// Each business id gets the same LatestVersion substitution as in execute
					// before its file row is added.
					Set keys = busIdRelIdFromFamilyMap.keySet();
					Iterator itr = keys.iterator();

					String parentId = null;
					BusinessObjectWithSelect boObjInfo = null;
					String parentType = null;
					String parentName = null;

					while (itr.hasNext()) {
						parentId = (String) itr.next();

						boObjInfo = expander
								.getBusinessObjectWithSelect(parentId);
						logger
								.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: parentId "
										+ parentId);

						parentType = boObjInfo.getSelectData("type");
						parentName = boObjInfo.getSelectData("name");

						if ((viewName != null) && (viewName.equalsIgnoreCase("LatestVersion"))) {
							parentId = ENOVIFUtil.getLatestRevisionStringId(context, parentType, parentName);
						}
						logger.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: parentId after view " + parentId);
						populateXrefVectorWithObjectDetails(context, parentId, xRefVector);
					}
				}
			} else {
				logger.logDebug("[ENOVIFXREFPropsHandler:processFamilyInstance] :: objType is not of Family type: instance, ipart or iasm. Exiting");
				return null;
			}
		} catch (Exception e) {
			logger.printStackTrace(e);
		}
		return xRefVector;
	}

	/**
	 * Runs an MQL print of the object's formats, dumped with a comma separator. When the output
	 * starts with "true|", those five characters are cut off and the remainder is split on commas.
	 * The last listed format that is also a default format is returned, so for "A,B" with both as
	 * defaults the result is B. An empty string comes back for a null id, a result without the
	 * prefix, no match, or an exception.
	 */
	private String getFormatNameForObject(IENOCIFContext context,
			String objectId) {
		String formatToReturn = "";
		IENOCIFLogger logger = context.getLogger();
		List<String> formats = ENOVIFUtil.getDefaultFormats();
		try {
			if (objectId != null) {
				String busDataResult = ENOCIFUtil.executeMQL(context,
						"print bus $1 select $2 $3 $4", new String[] {
								objectId, "format", "dump", "," });

				if (busDataResult.startsWith("true|")) {
					busDataResult = busDataResult.substring(5).trim();

					List formatList = ENOVIFStringUtil.getListFromString(
							busDataResult, ","); // formats are expected
													// comma separated.
					logger
							.logDebug("[ENOVIFXREFPropsHandler:getFormatNameForObject] :: defaultFormatList "
									+ formats);
					logger
							.logDebug("[ENOVIFXREFPropsHandler:getFormatNameForObject] :: formatList "
									+ formatList);

					if ((formatList != null) && (!formatList.isEmpty())) {
						for (int i = 0; i < formatList.size(); i++) {
							String formatAvailable = (String) formatList.get(i);
							logger
									.logDebug("getFormatNameForObject :: formats "
											+ formatAvailable);

							if (formats.contains(formatAvailable))
								formatToReturn = formatAvailable;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.printStackTrace(e);
		}
		return formatToReturn;
	}

	/**
	 * Parses the configured schema file only while both type maps are still null; index 0 of the
	 * parsed list holds the from-side map, index 1 the to-side map and index 2 the circular map.
	 * Because the maps are static, callers must hold the class lock, as execute does.
	 */
	private void populateFromTypeToTypeRelationshipMapsIfNotDone()
			throws ENOCIFException {
		IENOCIFLogger logger = this._context.getLogger();
		if ((null == fromTypeRelationshipsMap)
				&& (null == toTypeRelationshipsMap)) {
			ENOVIFXmlParser xmlParser = new ENOVIFXmlParser(logger);

			String xrefSchemaFileName = this._configBean.getC3dXrefMapping();
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] About to parse xrefschema file: "
							+ xrefSchemaFileName);

			List typeRelationshipList = xmlParser
					.parseXrefSchema(xrefSchemaFileName);
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] typeRelationshipList: "
							+ typeRelationshipList);

			fromTypeRelationshipsMap = (Map) typeRelationshipList.get(0);
			toTypeRelationshipsMap = (Map) typeRelationshipList.get(1);
			circularRelationshipsMap = ((Map) typeRelationshipList.get(2));
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] fromTypeRelationshipsMap: "
							+ fromTypeRelationshipsMap);
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] toTypeRelationshipsMap: "
							+ toTypeRelationshipsMap);

			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] circularRelationshipsMap: "
							+ circularRelationshipsMap);
		}
	}

	/**
	 * Builds the expander's direction table for one type. From-side relationships map to "to" and
	 * to-side ones map to "from". From-side entries are added first and to-side entries skip
	 * existing keys, so a relationship in both lists keeps "to": from [R1,R2] and to [R2,R3] give
	 * {R1:to, R2:to, R3:from}. A type that is in neither map yields an empty table.
	 */
	private Map getFromSideToSideRelMapForType(String typeName) {
		IENOCIFLogger logger = this._context.getLogger();
		Hashtable fromSideToSideREL = new Hashtable();

		Vector fromSideRelationshipsForType = (Vector) fromTypeRelationshipsMap
				.get(typeName);
		logger
				.logDebug("[ENOVIFXREFPropsHandler:execute] fromRelationships: "
						+ fromSideRelationshipsForType);

		Vector toSideRelationshipsForType = (Vector) toTypeRelationshipsMap
				.get(typeName);
		logger
				.logDebug("[ENOVIFXREFPropsHandler:execute] toRelationships: "
						+ toSideRelationshipsForType);

		if (fromSideRelationshipsForType != null) {
			for (int i = 0; i < fromSideRelationshipsForType.size(); i++) {
				// Hashtable rejects null keys, so null entries in the schema vectors are skipped
				// instead of throwing.
				if (fromSideRelationshipsForType.get(i) != null) {
					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute] Adding From side Relationship: "
									+ fromSideRelationshipsForType
											.get(i));
					fromSideToSideREL.put(fromSideRelationshipsForType.get(i),
							"to");
				}
			}
		} else {
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] From side Relationship vector is empty!");
		}

		if (toSideRelationshipsForType != null) {
			for (int i = 0; i < toSideRelationshipsForType.size(); i++) {
				if ((toSideRelationshipsForType.get(i) != null)
						&& (!fromSideToSideREL
								.containsKey(toSideRelationshipsForType.get(i)))) {
					logger
							.logDebug("[ENOVIFXREFPropsHandler:execute] Adding To side Relationship: "
									+ toSideRelationshipsForType
											.get(i));
					fromSideToSideREL.put(toSideRelationshipsForType.get(i),
							"from");
				}
			}
		} else {
			logger
					.logDebug("[ENOVIFXREFPropsHandler:execute] To side Relationship vector is empty!");
		}

		return fromSideToSideREL;
	}
}
