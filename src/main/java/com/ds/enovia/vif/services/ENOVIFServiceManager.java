/*
 * Sends a visualization service request to a handler chosen by the request's service name and
 * returns what that handler produces. executeService asks getServiceHandler for a new handler
 * built around the request. It throws error CIF00020 when no name matches, and otherwise returns
 * the handler's execute result. Each call builds a fresh handler, so no state is shared between
 * requests.
 */
package com.ds.enovia.vif.services;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.vif.services.handlers.ENOVIFBrowsePropsHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFCSI_MarkupHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFDeleteMarkups;
import com.ds.enovia.vif.services.handlers.ENOVIFDownloadServiceHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFGUIPropsHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFListVersions;
import com.ds.enovia.vif.services.handlers.ENOVIFListallPropertiesHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFMarkups;
import com.ds.enovia.vif.services.handlers.ENOVIFPropertyHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFRenditionsPropHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFSaveServiceHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFSearchPropsHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFServiceHandler;
import com.ds.enovia.vif.services.handlers.ENOVIFXREFPropsHandler;

/**
 * Visualization service manager is responsible for delegating each request to the correct handler and
 * returning the requested response.
 */
public class ENOVIFServiceManager
{
  /**
   * Default constructor
   */
  public ENOVIFServiceManager()
  {
  }
  
  /**
   * Returns the response for the required service name.
   * @param VIFReq service request.
   * @return The requested service response.
   * @throws ENOCIFException 
   * @see com.ds.enovia.vif.services.ENOVIFServiceResponse
   */
  public ENOVIFServiceResponse executeService(ENOVIFServiceRequest VIFReq) throws ENOCIFException
  {
    // A null service name also yields no handler, because equalsIgnoreCase on a constant returns
    // false for null, so such a request ends in the CIF00020 exception.
    ENOVIFServiceHandler handler = getServiceHandler(VIFReq);
    if (handler == null) {
      throw new ENOCIFException("CIF00020", "Unknown service: " + VIFReq.getServiceName());
    }
    // The handler's response is returned as is, with no further checks.
    ENOVIFServiceResponse resp = handler.execute();
    return resp;
  }
  
  /**
   * This method retrieves the type of handler for the service.
   * @param VIFReq service request.
   * 
   * @return ENOVIFServiceHandler, or null if the service name is unknown
   * @throws ENOCIFException 
   */
  private ENOVIFServiceHandler getServiceHandler(ENOVIFServiceRequest VIFReq) throws ENOCIFException
  {
    ENOVIFServiceHandler handler = null;
    // Names are compared against each constant in turn, ignoring case, so "DOWNLOAD" and
    // "Download" both select the download handler, and the first match wins.
    String serviceName = VIFReq.getServiceName();
    if("download".equalsIgnoreCase(serviceName))
    {
      // Each branch passes the whole request to the handler constructor, and the handler reads
      // what it needs from it.
      handler = new ENOVIFDownloadServiceHandler(VIFReq);
	} else if ("saveMetafile"
			.equalsIgnoreCase(serviceName)) {
		handler = new ENOVIFSaveServiceHandler(VIFReq);
	} else if ("xrefproperty"
			.equalsIgnoreCase(serviceName)) {
		handler = new ENOVIFXREFPropsHandler(VIFReq);
	} else if ("lastmodifieddateprop"
			.equalsIgnoreCase(serviceName)) {
		handler = new ENOVIFPropertyHandler(VIFReq);
	} else if ("listallproperties"
			.equalsIgnoreCase(serviceName)) {
        handler = new ENOVIFListallPropertiesHandler(VIFReq);
	} else if ("markup"
			.equalsIgnoreCase(serviceName)) {
        handler = new ENOVIFCSI_MarkupHandler(VIFReq);
	} else if ("searchproperty"
			.equalsIgnoreCase(serviceName)) {
   		handler = new ENOVIFSearchPropsHandler(VIFReq);
    } else if ("guiproperty"
			.equalsIgnoreCase(serviceName)) {
   		handler = new ENOVIFGUIPropsHandler(VIFReq);
	} else if ("listitemsproperties".equalsIgnoreCase(serviceName)) {
      handler = new ENOVIFBrowsePropsHandler(VIFReq);
	} else if("saveMarkup".equalsIgnoreCase(serviceName))
    {
      // saveMarkup and markup are distinct names with different handlers; markup goes to the CSI
      // markup handler above.
      handler = new ENOVIFMarkups(VIFReq);
      } else if ("listversion".equalsIgnoreCase(serviceName)) {
	         handler = new ENOVIFListVersions(VIFReq);
	   } else if ("delete".equalsIgnoreCase(serviceName)) {
           handler = new ENOVIFDeleteMarkups(VIFReq);
       } else if ("rendition"
				.equalsIgnoreCase(serviceName)) {
   		handler = new ENOVIFRenditionsPropHandler(VIFReq);
    }
    // This stays null when no branch matched, and executeService turns that into the
    // unknown-service exception.
    return handler;
  }
}
