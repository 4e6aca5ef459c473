package com.ds.enovia.vif.services;

import com.cimmetry.vuelink.propsaction.arguments.DMSArgument;
import com.cimmetry.vuelink.query.DMSQuery;
import com.ds.enovia.cif.intrf.IENOCIFSessionData;

import javax.servlet.http.HttpServletRequest;

/**
 * ENOVIFServiceRequest class is a wrapper in which the service name, query or query string, query
 * parameters and the file's absolute path are saved in.
 */
public class ENOVIFServiceRequest
{

  /** name of requested service. */
  private final String serviceName;

  /** Stores the document attributes. */
  private final ENOVIFServiceDocAttrs docAttribs;

  /** Stores the query. */
  private final DMSQuery query;

  /** Stores the query arguments. */
  private final DMSArgument [] args;

  /** Stores the service parameter. */
  private final String[] serviceParams;
  
  /** Stores the servlet request. */
  private final HttpServletRequest servletRequest;

  /**
   * Session data for the request, kept by reference.
   */
  private final IENOCIFSessionData sessionData;
  /**
   * Constructor.
   * 
   * @param sessionData
   *          session data.
   * @param sName
   *          service name.
   * @param dAttribs
   *          file name, format and ID.
   * @param request
   *          servlet request.
   * @param myArgs
   *          query arguments.
   * @param dQuery
   *          query string.
   * @param sParams
   *          service parameter.
   */
  public ENOVIFServiceRequest(IENOCIFSessionData sessionData, String sName, ENOVIFServiceDocAttrs dAttribs, HttpServletRequest request, 
      DMSArgument[] myArgs, DMSQuery dQuery, String[] sParams)
  {
    // Doc attributes, servlet request and query are kept by reference, not copied.
    docAttribs = dAttribs;
    servletRequest = request;
    serviceName = sName;
    query = dQuery;
    // The arrays are copied so later changes to the caller's arrays do not reach this request; a
    // null array stays null.
    if(myArgs != null)
    {
      this.args = myArgs.clone();
    } else
      this.args = null;
    
    if(sParams != null)
    {
      this.serviceParams = sParams.clone();
    } else
      serviceParams = null;
    
    this.sessionData = sessionData;
  }

  /**
   * Returns document attributes.
   * 
   * @return The document attributes.
   */
  public ENOVIFServiceDocAttrs getDocAttributes()
  {
    return docAttribs;
  }

  /**
   * Return query object.
   * 
   * @return The query object.
   */
  public DMSQuery getQuery()
  {
    return query;
  }

  /**
   * Return a copy of the query arguments.
   * 
   * @return The query arguments.
   */
  public DMSArgument[] getArgs()
  {
    // Returns a fresh copy on each call, so callers cannot change the stored arguments; null stays
    // null.
    return this.args == null ? null : this.args.clone();
  }

  /**
   * Return http request.
   * 
   * @return The http request.
   */
  public HttpServletRequest getHttpServletRequest()
  {
    return servletRequest;
  }

  /**
   * Return service name.
   * 
   * @return The service name.
   */
  public String getServiceName()
  {
    return this.serviceName;
  }

  /**
   * Return service parameters.
   * 
   * @return The service parameters.
   */
  public String[] getServiceParams()
  {
    // Returns a fresh copy on each call, so callers cannot change the stored parameters; null
    // stays null.
    return this.serviceParams == null ? null : this.serviceParams.clone();
  }

  /**
   * Return session data.
   *
   * @return The Session Data.
   */

  public IENOCIFSessionData getSessionData()
  {
    return this.sessionData;
  }

}
