/*
 * Answers a property search by turning the query's type, name, revision, vault and owner into
 * search criteria, running a business object search and flattening the results. Any criterion
 * missing from the query stays the wildcard "*". processSearchResult expands each found object
 * into one row per attached file, or into one row with empty file fields when the object has none.
 * The list of rows is the response.
 */
package com.ds.enovia.vif.services.handlers;

import com.cimmetry.vuelink.property.Property;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFDataModelFactory;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/**
 * 
 * This is class implements the behavior required to process search
 * properties web service request
 *
 */
public class ENOVIFSearchPropsHandler extends ENOVIFServiceHandler {
	/**
	 * Built from the request in the constructor; supplies the logger and database context for the
	 * search.
	 */
	private IENOCIFContext _context = null;

	/**
	 * Kept so execute can read the query properties.
	 */
	private ENOVIFServiceRequest request = null;
	
	/**
	 * Map keys shared with the search criteria; vault and owner use literal keys instead.
	 */
	public static final String strTYPE = "type";

	public static final String strNAME = "name";
	
	public static final String strREVISION = "revision";

	public ENOVIFSearchPropsHandler(ENOVIFServiceRequest request) throws ENOCIFException {
		_context = getServiceContext(request);
		this.request = request;

	}

	public ENOVIFServiceResponse execute() throws ENOCIFException {
		IENOCIFLogger logger = _context.getLogger();
		ENOVIFServiceResponse vifResponse = new ENOVIFServiceResponse();
		// Only the first property set of the query is read below.
		Property[] queryProps = request.getQuery().getProperties();
		
		String strType = "*";
		String strName = "*";
		String strRevision = "*";
		String strVault = "*";
		String strOwner = "*";

		try {
			// getSinglePropertyValue throws IllegalArgumentException when the property is absent,
			// which leaves the default wildcard in place.
			strType = queryProps[0].getSinglePropertyValue("CSI_Type");
		} catch (IllegalArgumentException e) {
			// property not given, keep the wildcard
		}

		try {
			strName = queryProps[0].getSinglePropertyValue("CSI_Name");
		} catch (IllegalArgumentException e) {
			// property not given, keep the wildcard
		}

		try {
			strRevision = queryProps[0].getSinglePropertyValue("CSI_Revision");
		} catch (IllegalArgumentException e) {
			// property not given, keep the wildcard
		}

		try {
			strVault = queryProps[0].getSinglePropertyValue("CSI_Vault");
		} catch (IllegalArgumentException e) {
			// property not given, keep the wildcard
		}

		try {
			strOwner = queryProps[0].getSinglePropertyValue("CSI_Owner");
		} catch (IllegalArgumentException e) {
			// property not given, keep the wildcard
		}

		logger.logDebug("ENOVIFSearchPropsHandler execute():: input details.... type -" + strType + " name "
				+ strName + " revision " + strRevision + " vault " + strVault + " owner " + strOwner);

		IENOCIFDataModel iDatModel = ENOCIFDataModelFactory
				.getDatModelInstance("busobject");

		Map searchCriteria = new HashMap();

		searchCriteria.put(strTYPE, strType);

		searchCriteria.put(strNAME, strName);
		searchCriteria.put(strREVISION, strRevision);
		searchCriteria.put("vault", strVault);
		searchCriteria.put("owner", strOwner);

		// Each result is read in processSearchResult as a map holding id, type, name, revision,
		// docid and three parallel file lists.
		List searchResults = iDatModel.getSearchResult(_context, searchCriteria);

		List<Map<String, String>> resultRows = processSearchResult(_context, searchResults);
		logger.logDebug("ENOVIFSearchPropsHandler : iresultList " + resultRows.size());

		vifResponse.setResponseObject(resultRows);

		return vifResponse;
	}

	/**
	 * Returns an empty list for a null or empty result.
	 */
	private List processSearchResult(IENOCIFContext iContext, List resultList) throws ENOCIFException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		IENOCIFLogger logger = iContext.getLogger();
		try {
			if ((resultList != null) && !resultList.isEmpty()) {

				for (int i = 0; i < resultList.size(); i++) {

					// The three file lists are parallel: index j in each one describes the same
					// file.
					Map resultMap = (HashMap) resultList.get(i);
					StringList fileModifiedList = (StringList) resultMap.get("format.file.modified");
					StringList fileNameList = (StringList) resultMap.get("format.file.name");
					StringList fileFormatList = (StringList) resultMap.get("format.file.format");
					String sId = (String) resultMap.get("id");
					String sType = (String) resultMap.get("type");
					String sName = (String) resultMap.get("name");
					String sRevision = (String) resultMap.get("revision");
					String sDocId = (String) resultMap.get("docid");

					if ((fileNameList != null) && (fileNameList.size() > 0)) {
						logger.logDebug("in if fileModifiedList... " + fileNameList.size());
						for (int j = 0; j < fileNameList.size(); ++j) {
							Map<String, String> row = new HashMap<String, String>();
							String fileModified = (String) fileModifiedList.get(j);

							String fileName = (String) fileNameList.get(j);

							String fileFormat = (String) fileFormatList.get(j);

							logger.logDebug("inside for loop fileName... j " + j + " Filename " + fileName + " format "
									+ fileFormat);

							// A docid of "D1" with format "generic" and file "a.pdf" gives
							// "D1~generic~a.pdf", the same shape that ENOVIFRenditionsPropHandler
							// returns. An object with two files yields two rows that share oid,
							// type, name and revision.
							row.put("docid", sDocId + "~" + fileFormat + "~" + fileName);
							// The object id is stored under "oid", while "docid" carries the
							// composite key.
							row.put("oid", sId);
							row.put("type", sType);
							row.put("name", sName);
							row.put("revision", sRevision);
							row.put("format.file.modified", fileModified);
							row.put("format.file.name", fileName);
							row.put("format.file.format", fileFormat);
							rows.add(row);
						}
					} else {
						Map<String, String> row = new HashMap<String, String>();

						logger.logDebug("inside elsefileModifiedList .... ");
						// With no files, the composite key keeps its separators around empty
						// parts, as in "D1~~".
						row.put("docid", sDocId + "~" + "" + "~" + "");
						row.put("oid", sId);
						row.put("type", sType);
						row.put("name", sName);
						row.put("revision", sRevision);
						row.put("format.file.modified", "");
						row.put("format.file.name", "");
						row.put("format.file.format", "");
						rows.add(row);
					}
				}
			}
		} catch (Exception e) {
			// A failure while reading a result is logged, and the rows built so far are returned.
			logger.printStackTrace(e);
		}
		return rows;

	}

}
