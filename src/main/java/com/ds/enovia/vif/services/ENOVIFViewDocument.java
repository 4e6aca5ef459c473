package com.ds.enovia.vif.services;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.datamodel.ENOCIFDataModel;
import com.ds.enovia.cif.datamodel.ENOCIFDerivedOutputModel;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;
import com.ds.enovia.cif.intrf.IENOCIFDerivedOutputSupport;
import com.ds.enovia.cif.intrf.IENOCIFLogger;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.util.MatrixException;

/**
 * ENOVIFViewDocument class is a wrapper in which the related objects of the type output are saved in.
 * These related objects are exposed to the Enterprise Visualization Framework Services.
 * 
 */
public class ENOVIFViewDocument extends ENOCIFDataModel implements IENOCIFDerivedOutputSupport{
	
	/**
	 * Set only by the two-argument constructor. The default constructor leaves it null, so both
	 * lookup methods need an instance built with a document ID.
	 */
	ENOCIFBusObject _cifBusObj=null;

	/**
	 * Default constructor.
	 */
	public ENOVIFViewDocument()
	{
		
	}
	
	public ENOVIFViewDocument(IENOCIFContext ctx,ENOCIFOID docId)throws ENOCIFException
	{
			_cifBusObj=new ENOCIFBusObject(ctx,docId);
	}

	/**
	 * Returns the first related derived output object of this document.
	 * 
	 * @param context
	 *            CIF context.
	 * @return The derived output model, or null if no related object exists.
	 * @exception ENOCIFException
	 *              Unable to expand the document.
	 */
        @Override
	public IENOCIFDataModel getViewerMetaFileObject(IENOCIFContext context) throws ENOCIFException
	{
			ENOCIFOID docId=_cifBusObj.getOID();
	    IENOCIFLogger logger = context.getLogger();
	    logger.logDebug("ENOVIFViewDocument :: getViewerMetaFileObject :: docId " + docId );
			
			logger.logDebug("ENOVIFViewDocument :: getViewerMetaFileObject ::docId.get_boID():"+docId.get_boID());
			
			// Expand is called with an empty relationship name; only the first object in the
			// returned order is used.
			List oidList = _cifBusObj.Expand(context,"", true);
	    logger.logDebug("ENOVIFViewDocument :: getViewerMetaFileObject :: oidList " + oidList.size() );
			
			if(oidList!=null&&!oidList.isEmpty())
			{
				ENOCIFOID doOid=(ENOCIFOID)oidList.get(0);
				logger.logDebug("ENOVIFViewDocument :: getViewerMetaFileObject :: doOid " + doOid.get_boID() );
				
				ENOCIFDerivedOutputModel derivedOut=new ENOCIFDerivedOutputModel(context, doOid);
				return derivedOut;
					
			}
			
		return null;	
	}

    @Override
    public IENOCIFDataModel getRelatedViewableType(IENOCIFContext context, String docFormat) throws ENOCIFException
    {
                ENOCIFOID docId=_cifBusObj.getOID();
            IENOCIFLogger logger = context.getLogger();
            logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: docId " + docId );

                // Same empty relationship name as in getViewerMetaFileObject.
                String relName="";
				ENOCIFDerivedOutputModel derivedOut=null;
                List oidList = _cifBusObj.Expand(context,relName, true);

            logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: oidList " + oidList.size() );
            // An object that cannot be opened is logged and passed over; other failures inside the
            // loop are logged and the match found so far is returned. Failures from Expand above
            // propagate to the caller.
            try
            {
                if(oidList!=null&&!oidList.isEmpty())
                {
                        // Every related object is checked and a later match replaces an earlier
                        // one, so the last match in list order is returned.
                        for(int i=0;i<oidList.size();i++)
                        {
                                ENOCIFOID doOid=(ENOCIFOID)oidList.get(i);
                                String busId = doOid.get_boID();
                                logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: doOid " + doOid.get_boID() );

                                BusinessObject boNew = new BusinessObject(busId);
                                try {
                                        boNew.open(context.getENOVIAContext());
                                } catch (MatrixException e) {
                                        // an object that cannot be opened is passed over
                                        logger.printStackTrace(e);
                                        continue;
                                }

                                String busName = boNew.getName();
                                                logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: busName " + busName );
                                               
																logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: busTitle " + docFormat );

                                // The object is only needed for its name, so it is closed before
                                // the name is compared.
                                boNew.close(context.getENOVIAContext());

                                // a name shorter than the suffix cannot be a viewable of the file
                                if (busName.length() < 13) {
                                        continue;
                                }
                                // the last 13 characters of the name are a timestamp suffix
                                String busNameWoTime = busName.substring(0,busName.length() - 13);
                                logger.logDebug("ENOVIFViewDocument :: getRelatedViewableType :: busNameWoTime " + busNameWoTime );

                                // Example: a 16-character name keeps its first 3 characters. The
                                // comparison with docFormat is exact and case-sensitive.
                                if(busNameWoTime.equals(docFormat )) {
									derivedOut=new ENOCIFDerivedOutputModel(context, doOid);
								}

					}

				}

			}catch(Exception e)
			{
				  logger.printStackTrace(e);
			}

            // Null when no related object's trimmed name equals docFormat.
            return derivedOut;

    }
}
