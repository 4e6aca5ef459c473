/*
 * Deletes a document object from ENOVIA once a markup policy check passes, and returns true in the
 * response. The constructor keeps the service context and request. execute builds an ENOVIFMarkups
 * helper from that request, checks the "DeleteMarkup" policy for the query's doc ID and the file
 * name, and only then deletes the object. A failed check raises CIF00036, and any other unexpected
 * exception becomes CIF00039.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.matrixone.apps.domain.DomainObject;

public class ENOVIFDeleteMarkups extends ENOVIFServiceHandler {
	private IENOCIFContext			_context	= null;
	private ENOVIFServiceRequest	request			= null;
	
	IENOCIFLogger _logger = null;
	public ENOVIFDeleteMarkups(ENOVIFServiceRequest request) throws ENOCIFException {
		_context = getServiceContext(request);
		this.request = request;
	}

	public ENOVIFServiceResponse execute() throws ENOCIFException {

		IENOCIFLogger logger = _context.getLogger();

		ENOVIFServiceResponse response = new ENOVIFServiceResponse();
		boolean status = false;

		
		ENOVIFMarkups markupServices = new ENOVIFMarkups(request);
		
		String docID = request.getQuery().getDocID();
		String  fileName = null;
		
		try {
			
			fileName = request.getDocAttributes().getFileName();
			
			
			// Load the markup object to be deleted
			DomainObject dObj = new DomainObject( docID );
			if (!markupServices.checkMarkupPolicy(_context, docID, fileName, "","DeleteMarkup")) {
				logger.logDebug("ENOVIFDeleteMarkups : checkMarkupPolicy Throwing an exception ");
				throw new ENOCIFException("CIF00036", "CIF00036");
			}
			
			dObj.deleteObject( _context.getENOVIAContext( ) );
			// Each failure path throws, so a returned response always carries true.
			status = true;
		} catch (ENOCIFException e1) {
			logger.printStackTrace(e1);
			throw e1;
		} catch (Exception e2) {
			e2.printStackTrace();
			logger.printStackTrace(e2);
			throw new ENOCIFException("CIF00039", "CIF00039");

		}
		
		response.setResponseObject( status );
		return response;
	}

}
