package com.ds.enovia.vif.services;

/**
 * The ENOVIFServiceResponse class is used to wrap objects that need to be interpreted by the application.
 * 
 */
public class ENOVIFServiceResponse
{

  /**
   * Any handler result; callers must know its concrete type to cast it. Null until set.
   */
  private Object responseObject = null;

  /**
   * Default constructor.
   */
  public ENOVIFServiceResponse()
  {
  }

  /**
   * Set response object.
   * 
   * @param obj
   *          The response object.
   */
  public void setResponseObject(Object obj)
  {
    responseObject = obj;
  }

  /**
   * Return response object.
   * 
   * @return The response object.
   */
  public Object getResponseObject()
  {
    return responseObject;
  }

}
