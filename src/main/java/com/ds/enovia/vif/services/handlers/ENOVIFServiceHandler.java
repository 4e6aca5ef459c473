package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.vif.services.ENOVIFContext;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.matrixone.servlet.Framework;

/**
* 
* Base class for represents the component responsible in handling the VIF
* Service requests
* 
*/
public abstract class ENOVIFServiceHandler {

	/**
	 * creates a ENOVIFContext object with Logger, FrameContext,
	 * Resource Bundle.
	 * 
	 * @param request the service request
	 * @return the service context
	 * @throws ENOCIFException
	 */
	protected IENOCIFContext getServiceContext(ENOVIFServiceRequest request)
			throws ENOCIFException {
		// Steps run in order: ENOVIA context from the HTTP session, then logger, then resource
		// bundle. Each failure is reported with its own code (CIF00012, CIF00016, CIF00017), and
		// the first failure stops the rest.
		IENOCIFContext iContext = new ENOVIFContext();
		try {
			iContext.setENOVIAContext(Framework.getFrameContext(request.getHttpServletRequest().getSession()));
			
		} catch (Exception e) {
			throw new ENOCIFException("CIF00012", e.getMessage());
		}

		try {
			iContext.setLogger(request.getSessionData().getLogger());
		} catch (Exception e) {
			throw new ENOCIFException("CIF00016", e.getMessage());
		}
		try {
			iContext.setResourceBundle(request.getSessionData().getResourceBundle());
		} catch (Exception e) {
			throw new ENOCIFException("CIF00017", e.getMessage());
		}

		return iContext;

	}

	/**
	 * Executes the jVue web service request.
	 */
	public abstract ENOVIFServiceResponse execute() throws ENOCIFException;

}
