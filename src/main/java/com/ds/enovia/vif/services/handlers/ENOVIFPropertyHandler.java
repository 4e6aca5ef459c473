/*
 * Returns the last-modified date of the business object named by the request's doc id, as the
 * response object.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFDataModelFactory;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;

public class ENOVIFPropertyHandler extends ENOVIFServiceHandler {
    private IENOCIFContext _context= null;
    private ENOVIFServiceRequest request = null;

    public ENOVIFPropertyHandler(ENOVIFServiceRequest req) throws ENOCIFException {
       _context =  getServiceContext(req);
       this.request = req;
    }

    public ENOVIFServiceResponse execute() throws ENOCIFException {
       ENOVIFServiceResponse resp = new ENOVIFServiceResponse();
       IENOCIFLogger logger = _context.getLogger();
       ENOVIFServiceDocAttrs docAttrs = request.getDocAttributes();
       String objID = docAttrs.getID();
       logger.logDebug("ENOVIFPropertyHandler :: execute() :: docAttrs.getID() "+docAttrs.getID());
       ENOCIFOID oid = new ENOCIFOID( objID );
       // Wraps the doc id as a "busobject" data model so its modification date can be read.
       final IENOCIFDataModel busObject = ENOCIFDataModelFactory.getDatModelInstance(_context,"busobject",oid);
       // The date string is passed through unchanged as the response.
       String lastModifiedDate = busObject.getModified(_context);
       logger.logDebug("ENOVIFPropertyHandler :: execute() :: modifiedDate "+lastModifiedDate);
       resp.setResponseObject(lastModifiedDate);
       return resp;
     } //end execute
}
