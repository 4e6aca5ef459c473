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
	private IENOCIFContext _context = null;

	private ENOVIFServiceRequest request = null;
	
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
		Property[] queryProps = request.getQuery().getProperties();
		
		// Every criterion that is not given stays "*". Only the first property set is read.
		String strType = "*";
		String strName = "*";
		String strRevision = "*";
		String strVault = "*";
		String strOwner = "*";

		try {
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

		Map sHashMap = new HashMap();

		sHashMap.put(strTYPE, strType);

		sHashMap.put(strNAME, strName);
		sHashMap.put(strREVISION, strRevision);
		sHashMap.put("vault", strVault);
		sHashMap.put("owner", strOwner);

		List oList = iDatModel.getSearchResult(_context, sHashMap);

		List<Map<String, String>> iresultList = processSearchResult(_context, oList);
		logger.logDebug("ENOVIFSearchPropsHandler : iresultList " + iresultList.size());

		vifResponse.setResponseObject(iresultList);

		return vifResponse;
	}

	/**
	 * Flattens the search hits to one row per checked-in file. An object without files gives one
	 * row with empty file fields and docid "docId~~". An exception is only logged, and the rows
	 * built so far are returned.
	 */
	private List processSearchResult(IENOCIFContext iContext, List resultList) throws ENOCIFException {
		List<Map<String, String>> iList = new ArrayList<Map<String, String>>();
		IENOCIFLogger logger = iContext.getLogger();
		try {
			if ((resultList != null) && (resultList.isEmpty() != true)) {

				for (int i = 0; i < resultList.size(); i++) {

					Map resultStrMap = (HashMap) resultList.get(i);
					StringList slfileModiList = (StringList) resultStrMap.get("format.file.modified");
					StringList slfileList = (StringList) resultStrMap.get("format.file.name");
					StringList slFormatList = (StringList) resultStrMap.get("format.file.format");
					String sId = (String) resultStrMap.get("id");
					String sType = (String) resultStrMap.get("type");
					String sName = (String) resultStrMap.get("name");
					String sRevision = (String) resultStrMap.get("revision");
					String sDocId = (String) resultStrMap.get("docid");

					if ((slfileList != null) && (slfileList.size() > 0)) {
						logger.logDebug("in if fileModifiedList... " + slfileList.size());
						for (int j = 0; j < slfileList.size(); ++j) {
							Map<String, String> iMap = new HashMap<String, String>();
							// The modified, name and format lists are read by the same index. They
							// must be at least as long as the name list.
							String fileModifiedList = (String) slfileModiList.get(j);

							String fileList = (String) slfileList.get(j);

							String formatList = (String) slFormatList.get(j);

							logger.logDebug("inside for loop fileName... j " + j + " Filename " + fileList + " format "
									+ formatList);

							// Same "id~format~file" form that ENOVIFRenditionsPropHandler returns.
							iMap.put("docid", sDocId + "~" + formatList + "~" + fileList);
							iMap.put("oid", sId);
							iMap.put("type", sType);
							iMap.put("name", sName);
							iMap.put("revision", sRevision);
							iMap.put("format.file.modified", fileModifiedList);
							iMap.put("format.file.name", fileList);
							iMap.put("format.file.format", formatList);
							iList.add(iMap);
						}
					} else {
						Map<String, String> iMap = new HashMap<String, String>();

						logger.logDebug("inside elsefileModifiedList .... ");
						iMap.put("docid", sDocId + "~" + "" + "~" + "");
						iMap.put("oid", sId);
						iMap.put("type", sType);
						iMap.put("name", sName);
						iMap.put("revision", sRevision);
						iMap.put("format.file.modified", "");
						iMap.put("format.file.name", "");
						iMap.put("format.file.format", "");
						iList.add(iMap);
					}
				}
			}
		} catch (Exception e) {
			logger.printStackTrace(e);
		}
		return iList;

	}

}
