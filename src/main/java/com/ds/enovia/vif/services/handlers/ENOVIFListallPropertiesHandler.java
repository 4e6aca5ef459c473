/*
 * Answers a list-all-properties request. It loads every property of the requested business object,
 * then adds header, footer and watermark texts. Each text comes from running the JPO that the
 * session's C3DConfigObject bean names for that slot. Every JPO gets the same three arguments
 * (object id, file name and format), and its result is stored under a fixed key. A slot with no
 * configured JPO, or whose JPO fails, is stored as an empty string.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFDataModelFactory;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;

import java.util.Map;

public class ENOVIFListallPropertiesHandler extends ENOVIFServiceHandler {

	private IENOCIFContext _context = null;
	private ENOVIFServiceRequest request = null;
	/**
	 * Read from the HTTP session in the constructor; supplies the JPO name for each header, footer
	 * and watermark slot.
	 */
	private ENOVIFConfigObjectBean _configBean = null;

	public ENOVIFListallPropertiesHandler(ENOVIFServiceRequest request)
			throws ENOCIFException {
		this._context = getServiceContext(request);
		this.request = request;
		// If the session has no such attribute the bean is null; the first getter call in execute
		// then throws inside the try, and the map is returned without any of the seven added keys.
		this._configBean = (ENOVIFConfigObjectBean) request
				.getHttpServletRequest().getSession()
				.getAttribute("C3DConfigObject");		
	}

	@Override
	public ENOVIFServiceResponse execute() throws ENOCIFException {
		ENOVIFServiceResponse response = new ENOVIFServiceResponse();
		IENOCIFLogger logger = this._context.getLogger();
		ENOVIFServiceDocAttrs docAttrs = this.request.getDocAttributes();

		logger.logDebug("ENOVIFListallPropertiesHandler :: execute() :: docAttrs.getID() "	+ docAttrs.getID());
		logger.logDebug("ENOVIFListallPropertiesHandler :: execute() :: docAttrs.getFileFormat() "+ docAttrs.getFileFormat());
		logger.logDebug("ENOVIFListallPropertiesHandler :: execute() :: docAttrs.getFileName() "+ docAttrs.getFileName());

		ENOCIFOID oid = new ENOCIFOID(docAttrs.getID());
		// The added keys go straight into this returned map, so the response carries the backend
		// properties and the JPO texts together.
		Map propertyMap = ENOCIFDataModelFactory.getDatModelInstance(_context, "busobject", oid)
				.listAllProperties(this._context);

		String objectId = docAttrs.getID();
		String fileName = docAttrs.getFileName();
		String format = docAttrs.getFileFormat();

		// Object id, file name, format is the argument order each configured JPO's execute method
		// receives.
		String[] args = new String[3];
		args[0] = objectId;
		args[1] = fileName;
		args[2] = format;

		try {
			String rightHeaderJPOName = this._configBean
					.getC3dRightHeader();
			String rightHeader = getJPOExecutionResult(_context, args,
					rightHeaderJPOName);
			propertyMap.put("RightHeader", rightHeader);

			/** LeftHeader */
			String leftHeaderJPOName = this._configBean.getC3dLeftHeader();
			String leftHeader = getJPOExecutionResult(_context, args,
					leftHeaderJPOName);
			propertyMap.put("LeftHeader", leftHeader);
			/** RightFooter */
			String rightFooterJPOName = this._configBean
					.getC3dRightFooter();
			String rightFooter = getJPOExecutionResult(_context, args,
					rightFooterJPOName);
			propertyMap.put("RightFooter", rightFooter);
			/** Left Footer */
			String leftFooterJPOName = this._configBean.getC3dLeftFooter();
			String leftFooter = getJPOExecutionResult(_context, args,
					leftFooterJPOName);
			propertyMap.put("LeftFooter", leftFooter);
			/** Watermark */
			String waterMarkJPOName = this._configBean.getC3dWaterMark();
			String waterMark = this.getJPOExecutionResult(_context, args,
					waterMarkJPOName);
			propertyMap.put("WaterMark", waterMark);

			/** Center header */
			String centerHeaderJPOName = this._configBean
					.getC3dCenterHeader();
			String centerHeader = this.getJPOExecutionResult(_context, args,
					centerHeaderJPOName);
			propertyMap.put("CenterHeader", centerHeader);

			/** Center footer */
			String centerFooterJPOName = this._configBean
					.getC3dCenterFooter();
			String centerFooter = this.getJPOExecutionResult(_context, args,
					centerFooterJPOName);
			propertyMap.put("CenterFooter", centerFooter);
		} catch (Exception e) {
			// One catch covers all seven slots: an exception here stops the remaining ones, while
			// keys already put stay in the map.
			logger.logDebug("Exception while executing JPO..");
			logger.printStackTrace(e);
		}

		logger.logDebug("ENOVIFListallPropertiesHandler :: execute() :: propertyMap "+ propertyMap.size());
		response.setResponseObject(propertyMap);
		return response;
	}

	/**
	 * Runs the named JPO's execute method with args and returns its string result. A null context,
	 * null args, or a null or empty JPO name skip the call and return an empty string. Any
	 * exception from the JPO is only logged and also returns an empty string.
	 */
	private String getJPOExecutionResult(IENOCIFContext _context,
			String[] args, String jpoName) {
		String result = "";
		if (null != _context && null != args && null != jpoName
				&& !jpoName.isEmpty()) {
			IENOCIFLogger log = _context.getLogger();
			log.logDebug("[ENOVIFListallPropertiesHandler:getJPOExecutionResult] Input JPOName: "
					+ jpoName);
			try {

				ENOCIFUtil util = new ENOCIFUtil();
				result = util
						.executeJPO(_context, jpoName, "execute", args);
				log.logDebug("[ENOVIFListallPropertiesHandler:getJPOExecutionResult] JPO Execution Result: "
						+ result);

			} catch (Exception e) {
				log.logDebug("[ENOVIFListallPropertiesHandler:getJPOExecutionResult] Exception while executing JPO..");
				log.printStackTrace(e);
			}

		}

		return result;
	}

}
