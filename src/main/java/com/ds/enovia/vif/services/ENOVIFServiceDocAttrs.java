package com.ds.enovia.vif.services;

/**
 * Holder for a document's ID, file name and format. No setters, so the values are fixed at
 * construction.
 */
public final class ENOVIFServiceDocAttrs
{

  private String docID = "";

  private String fileName = "";

  private String format = "";

  /**
   * Constructor.
   * 
   * @param ID
   *          query string/stream ID.
   * @param fName
   *          file name.
   * @param fFormat
   *          file format.
   */
  public ENOVIFServiceDocAttrs(String ID, String fName, String fFormat)
  {
    // Arguments are stored as given, so a null argument replaces the empty-string default.
    docID = ID;
    fileName = fName;
    format = fFormat;
  }

  /**
   * Returns the document ID.
   * 
   * @return The document ID.
   */
  public String getID()
  {
    return docID;
  }

  /**
   * Returns the file name.
   * 
   * @return The file name.
   */
  public String getFileName()
  {
    return fileName;
  }

  /**
   * Returns the file format.
   * 
   * @return The file format.
   */
  public String getFileFormat()
  {
    return format;
  }

}
