/*
 * Static helpers for viewer and markup handling, which run MQL commands and select queries on the
 * session's Context. They run commands as the User Agent, connect and create viewable objects,
 * delete viewables and markups, map major objects to minor ones and work out FCS or servlet URLs
 * for the viewer. Methods that push the User Agent context pop it in a finally block so the
 * caller's identity comes back. createViewableObject chains getRoles, getSolution and IsRACEEnv to
 * decide whether to push, then calls connectBusObjects and changeOwnerOfViewable. getJVueServer
 * chains getPreferredLocation, getObjectStoreForFile, getCommonLocFromStoreAndSite and
 * getFCSSupportURL.
 */
package com.ds.enovia.vif.util;

import com.cimmetry.vuelink.io.Base64Decoder;
import com.cimmetry.vuelink.io.Base64DecoderInputStream;
import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.arguments.DMSArgument;
import com.ds.enovia.cif.datamodel.CSI_IEFSimpleConfigObject;
import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.datamodel.ENOCIFDerivedOutputModel;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFDataModelFactory;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFDataModel;
import com.ds.enovia.cif.intrf.IENOCIFDerivedOutputSupport;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.vif.services.ENOVIFContext;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFViewDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.StringUtil;
import com.matrixone.jdl.bosLocation;
import com.matrixone.jdl.bosLocationSt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringList;

/**
 * All members are static and the private constructor keeps the class from being instantiated; no
 * mutable state is held, so each method works only from its arguments and the database.
 */
public final class ENOVIFUtil {

    private ENOVIFUtil() {
    }

     /**
      * Passed as the "dump" select option together with str_PIPE so MQL prints bare values joined
      * by "|" instead of labelled lines; the methods then split results on str_PIPE.
      */
     final static public String str_dump = "dump";
     final static public String str_PIPE = "|";  
     /**
      * Template for printing selects on one object: $1 is the object id, $2 the select expression,
      * and $3 and $4 are normally str_dump and str_PIPE.
      */
     final static public String strPRINTBUS_$1_SEL_$2_$3_$4 = "print bus $1 select $2 $3 $4";
     /**
      * Identity and vault passed to ContextUtil.pushContext wherever a method must run as the User
      * Agent; each such push is matched by a popContext.
      */
     final static public String user_Agent = "User Agent";
     final static public String prod_Vault = "eService Production";
     final static public String str_NAME = "name";
     final static public String str_ID = "id";
     final static public String str_TYPE = "type";
     final static public String str_REVISION = "revision";
     /**
      * Select expressions for the files checked into an object; each yields one value per file, so
      * lists read with them line up by index, and the i-th name goes with the i-th format.
      */
     final static public String str_FILE_FORMAT = "format.file.format";
     final static public String str_FILE_SIZE = "format.file.size";
     final static public String str_FILE_NAME = "format.file.name";
     final static public String str_FILE_MODIFIED = "format.file.modified";
     /**
      * Pieces for related-object selects: "from[" + rel + "].to." + "id" reads ids at the far end
      * of rel leaving the object, and "to[" + rel + "].from." + "id" reads those at the near end
      * pointing to it.
      */
     final static public String str_FROM_OP_BRCKT = "from[";
     final static public String str_FROM_CLO_BRCKT = "].from.";
     final static public String str_TO_OP_BRCKT = "to[";
     final static public String str_TO_CLO_BRCKT = "].to.";
     
    /**
     * 
     * This method executes mql command with Shadow agent security context,if
     * user does not belong to RACE solution.
     * 
     * @param context
     * @param mqlCommand
     * @param args
     * @return String
     */
  public static String executeMQLAsShadowAgent(IENOCIFContext context,
            String mqlCommand, String[] args){

        // Stays "" when any step throws, so callers that test for a "true" prefix treat a failure
        // like a refused command.
        String res = "";
        // Records whether the push happened so the finally block pops only what was pushed;
        // popping without a push would drop the caller's own context.
        boolean isContextPushed = false;
        IENOCIFLogger logger = context.getLogger();
        Context pContext = context.getENOVIAContext();
        logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent Before Pushing : "
                + pContext.getUser());
        try {
            String str_roles = getRoles(context);
            logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent :role " + str_roles);
            String str_solution = getSolution(context);
            logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent :solution " + str_solution);
            // Role and solution decide the identity: in a RACE environment the command runs as the
            // current user, otherwise as User Agent in the production vault.
            boolean isRace = IsRACEEnv(str_solution, str_roles);
            logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent :isRace? " + (isRace));
            logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent :mqlCmd " + mqlCommand);
            if (!isRace) {
               ContextUtil.pushContext(pContext, user_Agent, "",prod_Vault);
               isContextPushed = true;
               logger.logDebug("ENOVIFUtil :: executeMQLAsShadowAgent After Pushing : " 
                    + pContext.getUser());
            }
            // The result comes straight from ENOCIFUtil.executeMQL; connectBusObjects, for one,
            // only checks whether it starts with "true".
            res = ENOCIFUtil.executeMQL(context, mqlCommand, args);
        } catch (Exception exception) {
            // Failures in the role lookup, the push or the command are only logged, so this method
            // never throws.
            logger.printStackTrace(exception);
        }
        finally {
            // Runs on success and on failure so the session always returns to the caller's
            // identity.
            if (isContextPushed) {
                try {
                     ContextUtil.popContext(pContext);
                } catch (Exception e) {
                    logger.printStackTrace(e);
                }
            }
        }
        return res;
    }

    /**
     * This method sets values of attributes attached to a type with BO level
     * 
     * @param context
     * @param object2set
     *            main business object to which attribute need to be attached
     * @param map2set
     *            key value pairs which contains attribute name and value to be
     *            attached
     * @throws MatrixException
     */

    public static void setAttributeValuesOnBusType(Context context,
            BusinessObject object2set, Map map2set) throws MatrixException {

        try {
            // A null or empty map is a no-op, so callers may pass whatever they collected without
            // checking it first.
            if (map2set == null || map2set.isEmpty()) {
                return;
            }

            AttributeList attList2Add = new AttributeList();
            Set key2set = map2set.keySet();

            // Each key is an attribute name and each value its new text; both are cast to String,
            // so another value type fails with a ClassCastException, which the MatrixException
            // handler below does not catch.
            Iterator iter2set = key2set.iterator();
            while (iter2set.hasNext()) {
                String attName = (String) iter2set.next();
                String attValue = (String) map2set.get(attName);

                attList2Add.addElement(new Attribute(new AttributeType(attName),
                        attValue));
            }
            // All attributes go in one setAttributes call on the given object, so the map's
            // iteration order does not change the outcome.
            object2set.setAttributes(context, attList2Add);
        } catch (MatrixException e) {
            e.printStackTrace();
            // The trace is printed and the same exception rethrown, so callers still see the
            // database error.
            throw e;
        }

    }

    /**
     * This method returns current time for logs
     * 
     * @return String
     */
    public static String getCurrentTimeForLog() {
        String format = "MM/dd/yy HH:mm:ss";
        Date now = Calendar.getInstance().getTime();
        // The LONG US formatter serves only as a SimpleDateFormat instance; applyPattern replaces
        // its pattern, so the text always has two-digit month, day and year and 24-hour time,
        // wrapped as "[MM/dd/yy HH:mm:ss]: ".
        SimpleDateFormat formatter =
            (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.LONG, Locale.US);
        formatter.applyPattern(format);
        return "[" + formatter.format(now) + "]: ";
    }

    /**
     * This method returns latest revision of business object
     * 
     * @param context
     * @param type
     *            of business object
     * @param name
     *            of business object
     * @return String latest revision of business object
     * @throws MatrixException
     */
    public static String getLatestRevisionStringId(IENOCIFContext context,
            String type, String name) throws ENOCIFException, MatrixException {

        // "*" matches every revision of the type and name, and the "revisions.id" select lists the
        // ids of all revisions on each matching row.
        String revision = "*";
        // Type, name and revision are wrapped in double quotes so values with spaces stay single
        // MQL tokens; each result line is later split on "|", the second field being read as the
        // name and the last one returned as the id.
        String cmdRes = ENOCIFUtil.executeMQL(context,
                "temp query bus $1 $2 $3 select $4 $5 $6", new String[] {
                        "\"" + type + "\"", "\"" + name + "\"", "\"" + revision + "\"",
                        "revisions.id", "dump", "|" });
        String latestRevisionId = "";
        // Output that does not start with "true" counts as failure and gives "". Otherwise the
        // first five characters, the status word and its separator, are cut off before parsing.
        if (cmdRes.startsWith("true")) {
            cmdRes = cmdRes.substring(5);
            StringList shortRevIds;
            // No rows means there is no revision id, and "" is returned.
            if (cmdRes.isEmpty()) {
                latestRevisionId = cmdRes;
                return latestRevisionId;
            } else
                shortRevIds = StringUtil.split(cmdRes, "\n");

            String tempRes = "";
            String matchedRevName = "";
            Iterator iterator1 = shortRevIds.iterator();
            // Stops at the first row whose second field equals name exactly; when none matches,
            // tempRes keeps the last row, so that row's last field is returned anyway.
            while (iterator1.hasNext()) {
                tempRes = (String) iterator1.next();
                StringList temp = StringUtil.split(tempRes, str_PIPE);
                Iterator<String> it1 = temp.iterator();
                // the first field is skipped, the second one holds the name
                if (it1.hasNext())
                    it1.next();
                if (it1.hasNext())
                    matchedRevName = it1.next();
                if (name.equals(matchedRevName))
                    break;
            }
            String latestRev = "";
            // The last "|" field of the chosen row is taken as the latest revision id. Example: a
            // row "Part|P-1|A|id1|id2" gives "id2".
            Iterator iterator2 = StringUtil.split(tempRes, str_PIPE).iterator();
            while (iterator2.hasNext()) {
                latestRev = (String) iterator2.next();
            }
            latestRevisionId = latestRev;
        }
        return latestRevisionId;
    }

    /**
     * This method writes file on temporary file system
     * 
     * @param tmpDirectory
     * @param fileName
     * @param inStream
     * @return String path of written file
     * @throws ENOCIFException
     */
    public static String writeFileToTempLocation(String tmpDirectory,
            String fileName, InputStream inStream) throws ENOCIFException {
        String tempPath = "";
        try {
            // Directory and name are joined with the platform separator; FileOutputStream writes
            // from the start, so an existing file with that name is replaced.
            tempPath = tmpDirectory + File.separator + fileName;
            File tempFile = new File(tempPath);
            try (FileOutputStream outStream = new FileOutputStream(tempFile)) {
                int size = 0;
                // Copies in 20024-byte chunks until read reports the end of the stream;
                // try-with-resources closes only the output stream, so the caller still owns
                // inStream and must close it.
                byte[] buf = new byte[20024];

                while ((size = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, size);
                }
            }
        } catch (Exception e) {
            // Any I/O failure, a missing directory included, becomes CIF00014 carrying the
            // original message.
            e.printStackTrace();
            throw new ENOCIFException("CIF00014", e.getMessage());
        }

        return tempPath;
    }

    /**
     * This method returns connected CAD object id
     * 
     * @param context
     * @param inBusId
     * @return String id of connected business object
     */

    public static String getConnectedCADObjectId(IENOCIFContext context,
            String inBusId) throws ENOCIFException {

        // Starts as the input id, which is returned unchanged when the derived output model finds
        // nothing related.
        String oId = inBusId;
        IENOCIFLogger logger = context.getLogger();
        ENOCIFDerivedOutputModel derivedOutputModel =
            new ENOCIFDerivedOutputModel(context, inBusId, "", "", "");
        // Expands the derived-output relations of inBusId, passing the empty filter and the false
        // flag to Expand as given.
        List list = derivedOutputModel.Expand(context, "", false);
        logger.logDebug("ENOVIFUtil :: getConnectedCADObjectId oId " + list);
        logger.logDebug("ENOVIFUtil :: getConnectedCADObjectId oId.size "
                + list.size());
        if (list != null && !list.isEmpty()) {
            // Each related id overwrites oId, so when several objects are found the last one wins.
            // Example: a list [A, B] returns B.
            for (int i = 0; i < list.size(); i++) {
                ENOCIFOID relatedOid = (ENOCIFOID) list.get(i);
                logger.logDebug("ENOVIFUtil :: getConnectedCADObjectId object id "
                        + relatedOid.get_boID());
                oId = relatedOid.get_boID();
            }
        }
        return oId;
    }

    /**
     * This method connects the business objects
     * 
     * @param context
     * @param inFromBusID
     * @param inToBusID
     * @param relName
     * @param isDerivOutput
     * @param relAttrsMap
     * @return boolean if business objects connect successfully
     * @throws ENOCIFException
     */
    public static boolean connectBusObjects(IENOCIFContext context,
            String inFromBusID, String inToBusID, String relName,
            boolean isDerivOutput, Map relAttrsMap) throws ENOCIFException {

        boolean isConnected = true;
        IENOCIFLogger logger = context.getLogger();
        try {

            logger.logDebug("ENOVIFUtil : fromBusId: " + inFromBusID
                    + " toBusId: " + inToBusID + " relName: " + relName);
            String mqlCommand;
            String[] args = null;
            String inRelAtters = "";
            Context pContext = context.getENOVIAContext();
            //get from business object
            BusinessObject fromBO = new BusinessObject(inFromBusID);
            // Both objects are opened so their type, name and revision can go into the connect
            // command; they are closed again after it runs.
            fromBO.open(pContext);

            logger
            .logDebug("ENOVIFUtil : fromBO: " + fromBO.getTypeName() + "  "
                    + fromBO.getName() + " " + fromBO.getRevision());
            BusinessObject toBO = new BusinessObject(inToBusID);
            toBO.open(pContext);

            logger
            .logDebug("ENOVIFUtil : toBO: " + toBO.getTypeName() + "  "
                    + toBO.getName() + " " + toBO.getRevision());
            // Relationship attributes are used only by the non-derived-output command, where
            // ENOVIFStringUtil.getStringFromHashTable turns them into its last argument.
            if (relAttrsMap != null && !relAttrsMap.isEmpty()) {
                inRelAtters = ENOVIFStringUtil.getStringFromHashTable(relAttrsMap);
            }
            try {
            	// Both access checks only write a debug line when access is missing, and their own
            	// errors are swallowed; the connect below is attempted either way.
            	if(!fromBO.checkAccess(pContext, (short) 22))
            	{
            		logger.logDebug("ENOVIFUtil : connectBusObjects No from Access on Business object");
            	}
            	if(!toBO.checkAccess(pContext, (short) 23))
            	{
            		logger.logDebug("ENOVIFUtil : connectBusObjects No to Access on Business object");
            	}
            	
    		} catch (Exception e) {
    			e.printStackTrace();
    			logger.printStackTrace(e);
    			
    		}

            // For derived output the relation runs from fromBO to toBO with unquoted arguments.
            // The other branch swaps the ends, so toBO becomes the from side and fromBO the to
            // side; it quotes every name and adds the attribute text as $8.
            if (isDerivOutput) {
                mqlCommand = "connect bus $1 $2 $3 relationship $4 preserve to $5 $6 $7";
                args =
                    new String[] { fromBO.getTypeName(), fromBO.getName(),
                            fromBO.getRevision(), relName, toBO.getTypeName(),
                            toBO.getName(), toBO.getRevision() };
            } else {
                mqlCommand = "connect bus $1 $2 $3 relationship $4 preserve to $5 $6 $7 $8";
                args =
                    new String[] { "\"" + toBO.getTypeName() + "\"",
                            "\"" + toBO.getName() + "\"",
                            "\"" + toBO.getRevision() + "\"",
                            "\"" + relName + "\"", "\"" + fromBO.getTypeName() + "\"",
                            "\"" + fromBO.getName() + "\"",
                            "\"" + fromBO.getRevision() + "\"", inRelAtters };

            }
            // Runs through executeMQLAsShadowAgent, so outside a RACE environment the connect is
            // done as User Agent; a result not starting with "true" makes the method return false
            // instead of throwing.
            String msg = executeMQLAsShadowAgent(context, mqlCommand, args);
            if (!msg.startsWith("true")) {
                isConnected = false;
            }

            toBO.close(pContext);
            fromBO.close(pContext);
        } catch (Exception ex) {
            // Any exception while opening, reading or closing the objects becomes CIF00034.
            logger.printStackTrace(ex);
            throw new ENOCIFException("CIF00034", "CIF00034");
            
        }
        return isConnected;
    }

    /**
     * This method returns document bus id used at check-in
     * 
     * @param iContext
     * @param oId
     * @return String document bus id, format and file name separated by "~"
     * @throws ENOCIFException
     */
    public static String getDocumentIdFromMarkupId(Context iContext, String oId)
            throws ENOCIFException {

        String docBoid = "";
        try {

            // A new ENOVIFContext wraps the raw Context so the ENOCIF data-model classes, which
            // take an IENOCIFContext, can be used.
            IENOCIFContext context = new ENOVIFContext();
            context.setENOVIAContext(iContext);
            ENOCIFBusObject busObj =
                new ENOCIFBusObject(context, oId, "", "", "");
            String markupName = busObj.getName();
            // The markup name is cut into two leading characters, a file name and a 14-character
            // tail, and the file name is kept for matching. Example: "ABdesign.prt" plus 14
            // characters gives "design.prt". A name shorter than 16 characters makes substring
            // throw, which ends in CIF00035.
            String nameWoTime = markupName.substring(0, markupName.length() - 14);
            String nameWoPrefix=nameWoTime.substring(2, nameWoTime.length());
            List list = new LinkedList();

            // ExpandActual yields the document the markup hangs from, and only the first result is
            // used. ExpandMarkupToGetDDorDOP on that document then lists the objects whose files
            // are searched.
            List lstOID = busObj.ExpandActual(context, "", false);
            if (lstOID != null && !lstOID.isEmpty()) {
                docBoid = ((ENOCIFOID) lstOID.get(0)).get_boID();
                if (docBoid != null && docBoid.length() > 0) {
                    ENOCIFDerivedOutputModel docModel = new ENOCIFDerivedOutputModel(context, docBoid, "","", "");
                    list = docModel.ExpandMarkupToGetDDorDOP(context, "", false);
                    }
                }
            String boId = null;
            String matchedFormat = "";
            String matchedName = "";

            // Searches each listed object's file names for an exact match. On a match, index is
            // set to list.size(), which ends the outer loop once the inner loop finishes and
            // leaves boId on the matching object.
            for (int index = 0; index < list.size(); index++) {
                ENOCIFOID relatedOid = (ENOCIFOID) list.get(index);
                boId = relatedOid.get_boID();
                ENOCIFBusObject enObj =
                    new ENOCIFBusObject(context, boId, "", "", "");
                HashMap objDetails = (HashMap) enObj.getObjectDetails(context);

                StringList fileNameList =
                    (StringList) objDetails.get(str_FILE_NAME);
                StringList fileFormatList =
                    (StringList) objDetails.get(str_FILE_FORMAT);
                if (fileNameList != null && !fileNameList.isEmpty()) {
                    for (int i = 0; i < fileNameList.size(); i++) {
                        String actualFileName = (String) fileNameList.get(i);
                        if (nameWoPrefix.equals(actualFileName)) {
                            matchedFormat = (String) fileFormatList.get(i);
                            matchedName = actualFileName;
                            index = list.size();
                        }
                    }
                }
            }

            // Result is "id~format~fileName". With no match, boId is the last object looked at and
            // the other two parts are empty; with nothing listed the text is "null~~".
            docBoid = boId + "~" + matchedFormat + "~" + matchedName;
        } catch (Exception e) {
            // Every failure, from substring to expansion, becomes CIF00035.
            e.printStackTrace();
            throw new ENOCIFException("CIF00035", "CIF00035");
        }
        return docBoid;
    }

    /**
     * This method takes a business type and returns all other business types
     * that are derived from it in a List.
     * 
     * The list is sorted.
     * 
     * @param context
     *            IENOCIFContext
     * @param parentType
     *            String
     * @return List of String
     */
    public static List getAllDerivedTypesOfGivenType(IENOCIFContext context,
            String parentType) throws ENOCIFException {

        List lstDerTypes = new LinkedList();
        // Missing context or type gives null, while a failed or empty query gives an empty list;
        // callers must handle both.
        if (context == null || parentType == null || parentType.isEmpty()) {
            return null;
        }
        IENOCIFLogger logger = context.getLogger();
        try {
            logger.logDebug("[ENOVIFUtil:getAllDerivedTypesOfGivenType] Input Type: "
                    + parentType);
            // Runs through MQLCommand under the session's own identity, with no push.
            MQLCommand mql = new MQLCommand();

            String[] args = new String[3];
            args[0] = parentType;
            args[1] = "derivative";
            args[2] = "dump";
            // "print type T select derivative dump" prints the derived type names on one line,
            // separated by commas.
            boolean bReturnVal =
                mql.executeCommand(context.getENOVIAContext(),
                        "print type $1 select $2 $3", args);
            logger.logDebug("[ENOVIFUtil:getAllDerivedTypesOfGivenType] bReturnVal: "
                    + bReturnVal);
            String strDerTypes = null;
            if (bReturnVal) {
                strDerTypes = mql.getResult().trim();
                if (strDerTypes != null && strDerTypes.length() > 0) {
                    logger.logDebug("[ENOVIFUtil:getAllDerivedTypesOfGivenType] Result of MQL: "
                            + strDerTypes);
                    // Each name is trimmed before sorting. Example: "Part B, Part A" becomes
                    // ["Part A", "Part B"].
                    String arrDerTypes[] = strDerTypes.split(",");
                    for (int countSize = 0; countSize < arrDerTypes.length; countSize++) {
                        lstDerTypes.add(arrDerTypes[countSize].trim());
                    }
                    Collections.sort(lstDerTypes);
                }
            }
            else {
                logger.logDebug("[ENOVIFUtil:getAllDerivedTypesOfGivenType] Execute MQL command returned false.");
            }
        } catch (Exception e) {
            // Any exception becomes CIF00038.
            logger.printStackTrace(e);
            throw new ENOCIFException("CIF00038", "CIF00038");
        }
        return lstDerTypes;
    }

    /**
     * 
     * This method changes ownership of viewable
     * 
     * @param context
     * @param type
     * @param name
     * @param revision
     * @param owner
     * @throws MatrixException
     */
    public static void changeOwnerOfViewable(IENOCIFContext context,
            String type, String name, String revision, String owner)
            throws MatrixException {

        MQLCommand mqlCommand = new MQLCommand();
        Context pContext = context.getENOVIAContext();
        // The push happens before the try, so a failing push propagates with nothing to pop; once
        // pushed, the finally block always pops.
        ContextUtil.pushContext(pContext, user_Agent, "",prod_Vault);

        String[] args = new String[5];
        args[0] = type;
        args[1] = name;
        args[2] = revision;
        args[3] = "owner";
        args[4] = owner;
        try {
            // The object is found by type, name and revision rather than by id; with "owner" and
            // the new name this forms "modify bus T N R owner X".
            mqlCommand.executeCommand(pContext, "modify bus $1 $2 $3 $4 $5", args);
        } finally {
            ContextUtil.popContext(pContext);
        }
    }

    /**
     * This method sets list of common file formats to be checked-in
     * 
     * @return List
     */
    public static List getDefaultFormats() {
        // A new list on every call, so a caller may add or remove entries without affecting other
        // callers.
        List lstFormatName = new LinkedList();

        lstFormatName.add("prt");
        lstFormatName.add("asm");
        lstFormatName.add("drw");
        lstFormatName.add("XPR");
        lstFormatName.add("XAS");
        lstFormatName.add("frm");
        lstFormatName.add("dgn");
        lstFormatName.add("obj");
        return lstFormatName;
    }

    /**
     * This method returns JVue server
     * 
     * @param context
     * @param request
     * @param strId
     * @param format
     * @param fileName
     * @return String URL of JVue server
     * @throws ENOCIFException
     */
    public static String getJVueServer(Context context,
            HttpServletRequest request, String strId, String format,
            String fileName) throws ENOCIFException {
        // Any error, such as a malformed request URL, is printed and gives null.
        String JVueServerURL = null;
        try {
            // getServletUrl rebuilds the servlet base from the request, and the overload below
            // does the lookup.
            JVueServerURL =
                getJVueServer(context, strId, format, fileName,
                        getServletUrl(request));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return JVueServerURL;
    }

    /**
     * This method returns JVue server
     * 
     * @param context
     * @param strId
     * @param format
     * @param fileName
     * @param servletPath
     * @return String URL of JVue server
     */
    public static String getJVueServer(Context context, String strId,
            String format, String fileName, String servletPath) {

        // The preferred location of the current user's site steers which FCS location is picked;
        // when that lookup yields null, the file's checkout location is used instead.
        return getJVueServerAtFCS(context, strId,
                format, fileName,
                 getPreferredLocation(context), servletPath);
    }

    /**
     * This method returns site preferred location of currently login user
     * 
     * @param context
     * @return String site preferred location of currently login user
     */
    private static String getPreferredLocation(Context context) {
        String str_preferredLocation = null;
        // On any exception this "false|" prefix plus the exception message is returned instead of
        // null, and the caller splits that text on "|" like a location list.
        String invalidSite = "false|";      
        try {
            String currentUser = context.getUser();
            IENOCIFContext icontext = new ENOVIFContext();
            icontext.setContext(context);

            // Reads the user's site name; a blank result means the user has no site, and null is
            // returned.
            String site =
                ENOCIFUtil.executeMQL(icontext ,"print user $1 select $2 $3 $4",
                    new String[] {
                            currentUser,
                            "site",
                            str_dump,
                            str_PIPE });
            if (site.trim().length() == 0) {
                return null;
            }
            // Strips the status field from "true|site"; text without that prefix is used as
            // returned.
            if (site.startsWith("true|"))
                site = site.substring(site.indexOf("|") + 1, site.length());

            // Unlike the site name above, this result keeps any leading status field; the caller
            // splits it on "|" and compares each piece with the store's locations.
            str_preferredLocation =
                ENOCIFUtil.executeMQL(icontext,
                    "print site $1 select $2 $3 $4",
                    new String[] {
                            site.trim(),
                            "location",
                            str_dump,
                            str_PIPE });
            if (str_preferredLocation.trim().length() == 0) {
                return null;
            }
        } catch (Exception e) {
            str_preferredLocation = invalidSite + e.getMessage();
            e.printStackTrace();
        }
        return str_preferredLocation;
    }

    /**
     * This method returns JVue server , checked in to FCS
     * 
     * @param context
     * @param strId
     * @param format
     * @param fileName
     * @param locationServer
     * @param servletPath
     * @return String URL of JVue server
     */
    private static String getJVueServerAtFCS(Context context, String strId,
            String format, String fileName, String locationServer,
            String servletPath) {

        String JVueServerURL = null;
        try {

            // Finds the store holding this file, then the first location shared by that store and
            // the user's site.
            String store =
                getObjectStoreForFile(context, strId, format, fileName);
            String selectedSite =
                getCommonLocFromStoreAndSite(context, store, locationServer);
            bosLocationSt loc = null;
            // With a shared location the bosLocation interface is asked for it directly; without
            // one, the FCS checkout location of the file in its store is used.
            if (selectedSite != null && !selectedSite.isEmpty()) {

                bosLocation locationInterface =
                    context.getInterface().allocLocation(context.getSession());
                // getLocation is looked up by reflection since its signature differs between releases
                Class locationClass = Class.forName("com.matrixone.jdl.bosLocation");
                // The first public method named getLocation, ignoring case, decides the call: with
                // three parameters it gets session, site and store, otherwise session and site.
                // When no such method exists, loc stays null and null is returned.
                Method[] methods = locationClass.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];
                    if (m.getName().equalsIgnoreCase("getLocation")) {
                        {
                            Class[] ptypes = m.getParameterTypes();
                            if (ptypes.length == 3) {
                                loc =
                                    (bosLocationSt) m.invoke(locationInterface, context
                                            .getSession(), selectedSite, store);
                                break;
                            } else {
                                loc =
                                    (bosLocationSt) m.invoke(locationInterface, context
                                            .getSession(), selectedSite);
                                break;
                            }
                        }
                    }
                }
            } else {
                loc =
                    context.getInterface().allocBusinessObjectFile(
                            context.getSession(), strId)
                            .getCheckoutFCSLocation(format, fileName, store);
            }

            // A URL is produced only for an FCS location with a non-empty fcsURL; any other
            // location gives null.
            if (loc != null && loc.isFCSLocation != false
                    && loc.fcsURL.length() > 0) {

                String fcsURL =
                    getFCSSupportURL(context, loc, servletPath, "");
                // Ensures one trailing slash so callers can append paths directly; a value ending
                // in "ctx" becomes "ctx/", and one already ending in "/" is kept as is.
                if (fcsURL.endsWith("/")) {
                    JVueServerURL = fcsURL;
                } else {
                    JVueServerURL = fcsURL + "/";
                }
            }

        }

        catch (Exception ex) {
            // Any failure, reflection errors included, is printed and gives null.
            JVueServerURL = null;
            ex.printStackTrace();
        }

        return JVueServerURL;
    }

    /**
     * This method returns jVue server URL
     * 
     * @param context
     * @param loc
     * @param servletPath
     * @param fileName
     * @return String URL of jVue server
     */
    private static String getFCSSupportURL(Context context,
            bosLocationSt loc, String servletPath, String fileName) {
        String res = null;
        // the available getURL variant differs between releases, so each one is tried in turn
        FcsSupport fc = new FcsSupport();
        Class cls = fc.getClass();
        try {
            Method getURL;
            // First tries getURL(Context, String, bosLocationSt, String) and cuts its result just
            // before FcsSupport.SERVLET_PATH. If the method is absent, the call fails, or the
            // servlet path is not in the result (indexOf gives -1 and substring throws), the next
            // variant is tried.
            getURL =
                cls
                        .getMethod(
                            "getURL",
                            new Class[] { Context.class, String.class,
                                    bosLocationSt.class, String.class });
            res =
                (String) getURL.invoke(fc, new Object[] { context, fileName,
                        loc, servletPath });
            res =
                res.substring(0, res.indexOf(FcsSupport.SERVLET_PATH));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Method getURL1;
                // Second variant getURL(Context, bosLocationSt, String), trimmed at the servlet
                // path the same way.
                getURL1 =
                    cls.getMethod(
                        "getURL",
                        new Class[] { Context.class, bosLocationSt.class,
                                String.class });
                res =
                    (String) getURL1.invoke(fc, new Object[] { context, loc,
                            fileName });
                res =
                    res.substring(0, res.indexOf(FcsSupport.SERVLET_PATH));
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    // Last variant getURL(Context, bosLocationSt, String, String); its result is
                    // returned whole, not trimmed. If all three fail, null is returned.
                    Method getURL1 =
                        cls.getMethod("getURL", new Class[] { Context.class,
                                bosLocationSt.class, String.class,
                                String.class });
                    res =
                        (String) getURL1.invoke(fc, new Object[] { context,
                                loc, servletPath, fileName });
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return res;

    }

    /**
     * This method returns store object of given file
     * 
     * @param context
     * @param strId
     * @param format
     * @param fileName
     * @return String object of specified file of store
     */
    private static String getObjectStoreForFile(Context context, String strId,
            String format, String fileName) throws MatrixException {
        MQLCommand mqlc = new MQLCommand();
        // The select "format[F].file[N].store" with dump prints only the store name; the text is
        // trimmed, and an empty or null result is returned as it is.
        mqlc.executeCommand(context, "print bus $1 select $2 $3",
                new String[] { strId,
                        "format[" + format + "].file[" + fileName + "].store",
                        str_dump });

        String res = mqlc.getResult();
        if (res != null && res.length() > 0) {
            res = res.trim();
        }

        return res;
    }

    /**
     * This method returns servlet URL from HTTPRequest
     * 
     * @param request
     * @return String servlet URL
     */
    private static String getServletUrl(HttpServletRequest request) {
        String scheme = "http://";
        try {
            String url = request.getRequestURL().toString();
            int ind = url.indexOf(':');
            if (ind != -1)
                scheme = url.substring(0, ind) + "://";
        } catch (Exception ex) {
            scheme = "http://";
            ex.printStackTrace();
        }
		// The Host header is used as it is and normally carries the port as well; a missing header
		// gives the text "null".
		String host = request.getHeader("Host");
		String contextPath = request.getContextPath();
		// With no context path, the servlet path up to its last '/' is used. Example:
		// "/app/servlet" becomes "/app" and "/servlet" becomes "".
		if (contextPath == null || contextPath.length() < 1) {
			contextPath = request.getServletPath();
			int ind = contextPath.lastIndexOf('/');
			if (ind != -1) {
				contextPath = contextPath.substring(0, ind);
			}
		}
		return scheme + host + contextPath;

    }

    /**
     * This method returns host name of MCS or FCS for checkin
     * 
     * @param context
     * @param servletPath
     * @param fcsURL
     * @return String host name of MCS or FCS for checkin
     */
    public static String getHostNameForCheckin(IENOCIFContext context,
            String servletPath, String fcsURL) {
        String hostName = null;
        IENOCIFLogger logger = context.getLogger();
        logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] Entering");
        try {
            // A malformed servletPath or fcsURL throws; the error is logged and null is returned.
            URL mcsURL = new URL(servletPath);
            URL fcsURLObj = null;
            if (fcsURL == null || fcsURL.isEmpty()) {
                logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] FCS URL String is null or empty.");
            } else {
                fcsURLObj = new URL(fcsURL);
            }

            // Gives the servlet URL's host when no FCS URL was given or when the host comparison
            // holds, and the FCS URL's host otherwise.
            if (fcsURLObj == null || mcsURL.getHost() == fcsURLObj.getHost()) {
                hostName = mcsURL.getHost();
                logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] Host Name from MCS URL will be returned: "
                        + hostName);
            }
            else {
                hostName = fcsURLObj.getHost();
                logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] Host Name from FCS URL will be returned: "
                        + hostName);
            }

        } catch (Exception e) {
            logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] Exception occured: "
                    + e.getMessage());
            logger.printStackTrace(e);
        }

        logger.logDebug("[ENOVIFUtil:getHostNameForCheckin] Exiting");
        return hostName;
    }

    /**
     * This method returns role of currently login user as String
     * 
     * @param context
     * @return String role of currently login user
     */
    public static String getRoles(IENOCIFContext context) {
    	StringBuffer roles=null;
        String str_roles = null;
        // getRole() gives the session role text; null or empty text makes the method return null.
        String rolesTemp = context.getENOVIAContext().getRole();
        if (null != rolesTemp && !rolesTemp.equals("")) {
            roles = new StringBuffer(rolesTemp);
            // a role with no organization, such as "ctx::Designer", ends at its end
            int dot = roles.indexOf(".");
            // Drops the first five characters and ends at the first '.', if there is one. Example:
            // "ctx::Designer.Org" gives "Designer".
            str_roles = roles.substring(5, dot < 0 ? roles.length() : dot);
        }
        return str_roles;
    }

    /**
     * This method returns solution of currently login user as String
     * 
     * @param IContext
     * @return String solution of currently login user
     */
    public static String getSolution(IENOCIFContext IContext) {
    	String solution = null;
    	Context context = IContext.getENOVIAContext();
        String roleTemp = context.getRole();

        if (null != roleTemp && !roleTemp.equals("")) {
        	String rolesTemp = "";
        	StringBuffer roles = new StringBuffer(roleTemp);
            // Keeps everything after the last '.', or the whole role when there is none. Example:
            // "a.b.c" gives "c", and the "SOLUTION" admin property of role "c" is read.
            rolesTemp = roles
                    .substring(roles.lastIndexOf(".") + 1);
            try {
                solution = (String) PropertyUtil.getAdminProperty(
                        context, "role", rolesTemp,"SOLUTION" );
            } catch (FrameworkException ex) {
                // A failed lookup is printed and leaves null, so IsRACEEnv sees no solution.
                ex.printStackTrace();
           }
        }
        return solution;
    }

    /**
     * This method returns MXTypes of given busName and simpleCOI
     * 
     * @param context
     * @param busName
     * @param inSimpleCOI
     * @return List MXTypes of given busName and simpleCOI
     * @throws MatrixException
     * @throws ENOCIFException
     */
    public static List getRACETypes(IENOCIFContext context, String busName,
            CSI_IEFSimpleConfigObject inSimpleCOI) throws MatrixException,
            ENOCIFException {

        List mxTypes = new LinkedList();
        IENOCIFLogger logger = context.getLogger();
        // Without a matching GCO object the mapping is not read, and an empty list is returned.
        BusinessObject busObject = ENOCIFUtil.getGCOObjectFromName(context, busName);
        String str_Atr_TypeMapping = ENOCIFUtil.getActualNameForAEFData(context, "attribute_MCADInteg-BusTypeMapping");

        // check if Cad type are mapped with correct type and retrieve their
        // MX mapped types
        if (busObject != null) {
            // The type-mapping attribute is read as a table, with entries split on newlines and
            // fields on "|"; each value is a comma-separated list of mapped types.
            Hashtable typeMapping 
                = (Hashtable) inSimpleCOI.getAttributeAsHashtable(str_Atr_TypeMapping,
                                    "\n", "|", busName, context);
            logger.logDebug("ENOVIFUtil :getRACETypes: typeMapping=" + typeMapping);

            Enumeration enumx = typeMapping.elements();

            // Each type name is trimmed and added once; the order follows the Hashtable
            // enumeration, which is not sorted.
            while (enumx.hasMoreElements()) {
		        String[] typesName
		            = ((String) enumx.nextElement()).split(",");
		        for (int i = 0; i < typesName.length; i++) {
		        	String tempName  = typesName[i].trim();
					if (!mxTypes.contains(tempName.trim())) {
						mxTypes.add(tempName.trim());
                    }
                }
            }
            logger.logDebug("ENOVIFUtil :getRACETypes:  mxTypes: " + mxTypes);
        }
        return mxTypes;
    }

    /**
     * This method transfers access from one object to another
     * 
     * @param context
     * @param fromObjId
     * @param toObjId
     * @param access
     * @throws MatrixException 
     */
    public static void inheritAccess(IENOCIFContext context, String fromObjId,
            String toObjId, String access) throws MatrixException {
		String mqlCommand = null;
		String accessInherit = null;
    	IENOCIFLogger logger = context.getLogger();
    	// Access names are comma-separated; an empty list ends the method before anything is read
    	// or pushed.
    	StringList lstAccess =StringUtil.split(access.trim(), ",");	
    	if (lstAccess == null || lstAccess.isEmpty()) {
				return;
		}
			MQLCommand mqlc = new MQLCommand();
			boolean mqlstatus;
			
			logger.logDebug("[ENOVIFUtil: inheritAccess] Current user: "+context.getENOVIAContext().getUser());
			
			String[] args1 = new String[3];
			args1[0] = fromObjId;
			args1[1] = "current.access";
			args1[2] = "dump";
			// Prints the source object's current access before the change, for the log only.
			mqlc.executeCommand(context.getENOVIAContext(),
					"print bus $1 select $2 $3 ", args1);
			String res = mqlc.getResult();
			logger.logDebug("[ENOVIFUtil: inheritAccess:]  Parent Object Access: "+res);
			            
	        // Pushed before the try and popped in the finally, so the modify runs as User Agent
	        // and, once the push succeeds, the caller's identity is always restored.
	        ContextUtil.pushContext(context.getENOVIAContext(),user_Agent, "",prod_Vault);
	        try {
		    logger.logDebug("[ENOVIFUtil: inheritAccess] Push User Agent to modify access: "+context.getENOVIAContext().getUser());			
		    StringBuffer sbModifyInheritAccessCmd =new StringBuffer(128);							
			sbModifyInheritAccessCmd.append("modify business $1 add access bus $2 for $3 as ");
				//format: modify business $1 add access bus $2 for $3 as $4,$5.. with one placeholder per access name
				
				StringList slAccess = new StringList();
				// $1, $2 and $3 are the target id, the source id and "aggregate"; each access name
				// becomes the next argument, and its placeholder number is the list size after
				// adding it.
				slAccess.add(toObjId);
				slAccess.add(fromObjId);
				slAccess.add("aggregate");
				
				for(int a = 0; a < lstAccess.size() ; a++)				
				{
					accessInherit = (String)lstAccess.get(a);
					// Empty tokens, e.g. from "read,,modify", are skipped so no empty placeholder
					// is made.
					if (accessInherit == null || accessInherit.isEmpty()) {
						continue;
					}
					slAccess.add(accessInherit);
					sbModifyInheritAccessCmd.append('$');
					// Example: access "read,modify" builds "... as $4,$5," with arguments [toId,
					// fromId, aggregate, read, modify], and the trailing comma is then removed.
					sbModifyInheritAccessCmd.append(slAccess.size());
					sbModifyInheritAccessCmd.append(',');
				}	
				mqlCommand = sbModifyInheritAccessCmd.toString();
				// Removes only a final comma, which each appended placeholder leaves behind.
				if(mqlCommand.lastIndexOf(',')== mqlCommand.length()-1)
				mqlCommand =mqlCommand.substring(0, mqlCommand.length()-1);
				// The status is only logged; a false result raises no error.
				mqlstatus = mqlc.executeCommand(context.getENOVIAContext(), mqlCommand, slAccess);
				logger.logDebug("[ENOVIFUtil: inheritAccess] modify bus for access inheritance MQL Cmd Return status: "+mqlstatus);
	        } finally {
				ContextUtil.popContext(context.getENOVIAContext());
	        }
				
				// Back under the caller's identity, prints the target's current access for the
				// log.
				logger.logDebug("[ENOVIFUtil: inheritAccess] Current User access :"+context.getENOVIAContext().getUser());				
				String[] args = new String[3];
				args[0] = toObjId;
				args[1] = "current.access";
				args[2] = "dump";
				mqlc.executeCommand(context.getENOVIAContext(),"print bus $1 select $2 $3 ", args);
				res = mqlc.getResult();
				logger.logDebug("[ENOVIFUtil: inheritAccess] ownership: Child Object Access: " + res);
	
	return;
	}

    /**
     * This method checks whether this is a CATIA RACE environment
     * 
     * @param str_solution
     * @param str_roles
     * @return boolean if CATIA RACE environment
     */
    public static boolean IsRACEEnv(String str_solution, String str_roles) {
        boolean isRACE = false;
        // Solution "Team" in any case, or a role string found inside "VPLMAdmin", marks a RACE
        // environment. Example: role "VPLMAdmin" gives true, while role "Designer" with solution
        // "Other" gives false. A null solution fails only the first test.
        if ("Team".equalsIgnoreCase(str_solution)
                || (str_roles != null && "VPLMAdmin".contains(str_roles))) {
            isRACE = true;
        }

        return isRACE;
    }

    /**
     * This method returns location from store
     * 
     * @param context
     * @param store
     * @return StringList location from store
     * @throws MatrixException
     */
    private static StringList getLocationsFromStore(Context context,
            String store) throws MatrixException {
        // Missing input gives null; otherwise the store's locations are returned split on "|".
        if (context == null || store == null || store.isEmpty()) {
            return null;
        }
        MQLCommand mqlc = new MQLCommand();
        String res = "";
        mqlc.executeCommand(context, "print store $1 select $2 $3 $4", new String[] {
                store, "location", str_dump, str_PIPE });

        res = mqlc.getResult();
        if (res != null && res.length() > 0) {
            res = res.trim();
        }

        StringList strListStoreLoc = StringUtil.split(res, str_PIPE);

        return strListStoreLoc;
    }

    /**
     * 
     * This method returns size of doc from objId
     * 
     * @param context
     * @param objId
     * @param format
     * @param docName
     * @return String size of doc from objId
     * @throws MatrixException
     */

    public static String getDocSizeFromBusID(Context context, String objId,
            String format, String docName) throws MatrixException {
        // Null without a context or id; "-1" when the size select prints nothing, as with no such
        // file in that format; otherwise the trimmed size text.
        if (context == null || objId == null || objId.isEmpty()) {
            return null;
        }

        MQLCommand mqlc = new MQLCommand();

        mqlc.executeCommand(context, "print bus $1 select $2 $3", new String[] {
                objId, "format[" + format + "].file[" + docName + "].size",
                str_dump });

        String res = mqlc.getResult();
        if (res != null && !res.isEmpty()) {

            res = res.trim();
        } else {

            res = "-1";
        }

        return res;
    }

    /**
     * Gets the fileInputStream or the
     * XMLInputStream from the args array in the
     * request object.
     *
     * @param context
     * @param req - the servicerequest object
     * @return InputStream
     * @throws ENOCIFException
     */
    public static InputStream getFileInputStreamFromArgs(
                           IENOCIFContext context, ENOVIFServiceRequest req)
                               throws ENOCIFException {

        IENOCIFLogger logger = context.getLogger();
        InputStream inputStream = null;
        // Compression stays off unless a CSI_Compression argument property reads "true" in any
        // case; a property that cannot be read counts as off.
        boolean bComp = false;
        String str_type = "text/plain";
        try {
            DMSArgument[] dmsArguments = req.getArgs();
            Property[] argProperties = req.getQuery().getDMSArgsProperties();
            if (argProperties != null) {
                for (int i = 0; i < argProperties.length; i++) {
                    logger.logDebug("[ENOVIFMarkups:getFileInputStreamFromArgs] Propry name value ... = " + argProperties[i]);
                    Property property = argProperties[i];
                    if ("CSI_Compression".equals(property.getName())) {

                        try {
                            bComp = "true".equalsIgnoreCase(property.getValue());
                        } 
                        catch (Exception e) {
                            e.printStackTrace();
                            bComp = false;
                        }

                    }

                }

            }
            // Only the first DMS argument is used; with no arguments the index fails, and the
            // caller receives CIF00015.
            DMSArgument dmsArgument = dmsArguments[0];
            String argName = dmsArgument.getName();
            // A "file" argument holding a File is read from disk and base64-decoded while reading
            // when its type is "text/plain"; other types are read raw.
            if ("file".equals(argName) && dmsArgument.get() instanceof File) {
                File file = (File) dmsArgument.get();
                inputStream = new FileInputStream(file);
                if(str_type.equals(dmsArgument.getType()))
                {
                    inputStream =
                        new Base64DecoderInputStream(inputStream);  
                }
            }
            else if ("xml".equals(argName) && dmsArgument.get() instanceof String) {
                // An "xml" argument holding a String is always treated as base64 text and decoded
                // while it is read.
                String xml = (String) dmsArgument.get();
                StringReader stringReader =
                    new StringReader(xml);
                inputStream = new Base64Decoder(stringReader);
            }
            else {               
                // Any other argument raises CIF00043, which the outer catch rewraps, so callers
                // receive CIF00015 with the inner message.
                throw new ENOCIFException("CIF00043","CIF00043");
            }
            // Decompression wraps the decoder, so data is decoded first and then gunzipped. The
            // GZIPInputStream constructor reads the header, so bad data fails here, and the stream
            // below is closed before the error is rethrown.
            if (bComp) {
                try {
                    inputStream = new GZIPInputStream(inputStream);
                } catch (IOException e) {
                    inputStream.close();
                    throw e;
                }
            }

        }

        catch (Exception e) {
            logger.logDebug("ENOVIFMarkups.getFileInputStreamFromArgs() Inside CATCH......");
            throw new ENOCIFException("CIF00015", e.getMessage());
        }
        logger.logDebug("[ENOVIFMarkups:getFileInputStreamFromArgs] Exiting");
        // The caller owns the returned stream and must close it.
        return inputStream;
    }

    /**
     * this method is used to check whether the selected Markups contain any special character or not. 
     * @param context
     * @param strMarkup
     * @param checkStringlist
     * @return true if one of the given characters occurs in strMarkup
     * @throws FrameworkException
     * @throws ENOCIFException
     */

    public static boolean checkForSpecialCharacters(IENOCIFContext context, String strMarkup, StringList checkStringlist) throws FrameworkException, ENOCIFException {

        boolean hasSpecialCharacter = false;
        // A null context or an empty markup returns false without looking at the list.
        if (context == null || strMarkup == null || strMarkup.isEmpty()) {
            return hasSpecialCharacter;
        }
        IENOCIFLogger logger = context.getLogger();
        String character = "";
        // Each entry is tested as a substring rather than a single character, and the first one
        // found returns true.
        for (int i = 0; i < checkStringlist.size() ; i++) {
            character = (String) checkStringlist.get(i);
            logger.logDebug("[ENOVIFMarkups:execute()] character : "+character);
            if (strMarkup.contains(character)) {
                logger.logDebug("[ENOVIFMarkups:execute.execute()] inside ifff..");
                return true;
            }
        }

        return hasSpecialCharacter;
    }

    /**
     * This method is used to check whether a markups with given name is already added to owner object or not.
     * @param context
     * @param ownerBusId
     * @param markupName
     * @return true if no markup file with this name is connected yet
     * @throws MatrixException
     * @throws ENOCIFException
     */
    
    public static boolean checkUniquenessOfMarkups(IENOCIFContext context, String ownerBusId, String markupName)
	throws MatrixException, ENOCIFException { 
    	boolean isUnique=true;
    	IENOCIFLogger logger = context.getLogger();
    	Context iENOVIAContext = context.getENOVIAContext();
    	logger.logDebug("ENOVIFUtil: Entering in getPropertyOfMarkups()..");
    	BusinessObjectWithSelectList busSelectListMarkups = null;
    	String[] strOIDArr = new String[1];
    	strOIDArr[0] = ownerBusId;
    	StringList stringListSelect = new StringList();
    	StringList markupFileNameList = new StringList();
    	StringBuffer strbuff = new StringBuffer();
    	// Builds "from[<Markup rel>].to.format.file.name", the file names of every markup
    	// connected from the owner.
    	strbuff.append(str_FROM_OP_BRCKT).append(ENOCIFUtil.getActualNameForAEFData(context,"relationship_Markup")).append(str_TO_CLO_BRCKT);
    	String str_FileNameSel = new StringBuffer(strbuff.toString())
				.append(str_FILE_NAME).toString();
    	
    	stringListSelect.add(str_FileNameSel);

    	// Only one id is queried, so the loop runs at most once and markupFileNameList ends as
    	// that object's list.
    	busSelectListMarkups = BusinessObject.getSelectBusinessObjectData(iENOVIAContext, strOIDArr, stringListSelect);
    	logger.logDebug(" ENOVIFUtil busSelectListMarkups in get props Markups... "
		+ busSelectListMarkups.size());
    	for (int a = 0; a < busSelectListMarkups.size(); a++) {
    		BusinessObjectWithSelect busObjSelect = busSelectListMarkups
			.getElement(a);
    		markupFileNameList = busObjSelect.getSelectDataList(str_FileNameSel);
    		logger.logDebug("ENOVIFUtil markupFileNameList::::: "+ markupFileNameList);
    	}
        // The comparison is exact and case-sensitive, and a null list counts as unique.
        if (null != markupFileNameList) {
            if (markupFileNameList.contains(markupName)) {
                logger.logDebug("ENOVIFUtil Duplicate name.....");
                isUnique = false;
            }
        }
    	return isUnique;
    }

    /**
     * Returns the format name matching the given AutoVue markup type
     * (normal, master or consolidated); empty for any other type.
     */
    public static String getAVCorrespondingC3DFormat(IENOCIFContext IContext, String markupType) throws ENOCIFException 
    {

        String markup_formatName = "";
       
        // Matching ignores case; any other type leaves "", and a null type throws.
        if(markupType.equalsIgnoreCase("normal"))
        {
        	markup_formatName = ENOCIFUtil.getActualNameForAEFData(IContext,"format_AVMarkup");
        }
        else if(markupType.equalsIgnoreCase("master"))
        {
        	markup_formatName = ENOCIFUtil.getActualNameForAEFData(IContext,"format_AVMarkupMaster");
        }
        else if(markupType.equalsIgnoreCase("consolidated"))
        {
        	markup_formatName = ENOCIFUtil.getActualNameForAEFData(IContext,"format_AVMarkupConsd");
        }
        
        return markup_formatName;
    }
    
    /**
     * This method creates and stores data of different
     * Relationships in a Hashtable.
     * 
     * @param context IENOCIFContext
     */
    public static Map putRelationshipIntoHashTable(IENOCIFContext context)
	throws ENOCIFException {
    	// Maps each relationship's actual name to the direction it is followed in, "to" or "from".
    	// Hashtable rejects null keys, so each name lookup must yield a value; if two symbolic
    	// names resolve to the same actual name, the later direction stays.
    	Map htRel = new Hashtable();
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_CADSubComponent"), "to");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_VersionOf"), "to");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_InstanceOf"), "to");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_AssociatedDrawing"), "from");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_ProEFormat"), "to");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_AttachedReference"), "to");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_DerivedOutput"), "from");
    	htRel.put(ENOCIFUtil.getActualNameForAEFData(context,"relationship_UGMakeFrom"), "to");
        
        return htRel;
    }
    
    
    
    /**
     * This method is used to get owner name of a meeting object
     * @param context
     * @param strMeetingObjId
     * @return
     * @throws MatrixException
     */
    public static String getMeetingOwnerFromMeetingID(Context context, String strMeetingObjId) throws MatrixException {

        // Missing input gives null; otherwise the owner name, trimmed.
        if (context == null || strMeetingObjId == null || strMeetingObjId.isEmpty()) {
            return null;
        }
        MQLCommand mqlc = new MQLCommand();
        String res = "";
        mqlc.executeCommand(context, strPRINTBUS_$1_SEL_$2_$3_$4, new String[] { strMeetingObjId,"owner",str_dump, str_PIPE });
        res = mqlc.getResult();
        if (res != null && res.length() > 0) {
            res = res.trim();
        }
        return res;
    }

    /**
     * This method is used to get list of attendess from a meeting object
     * @param context
     * @param strMeetingObjId
     * @return
     * @throws MatrixException
     */
    public static StringList getMeetingAttendeesFromMeetingID(Context context, String strMeetingObjId) throws MatrixException{
        if (context == null || strMeetingObjId == null || strMeetingObjId.isEmpty()) {
            return null;
        }
        // The owner is read first so it can be removed from the attendee names.
        String strMeetingOwner = getMeetingOwnerFromMeetingID(context, strMeetingObjId);
        
        MQLCommand mqlc = new MQLCommand();
        String res = "";
        // "to.from[Person].name" lists the names at the from end of each Person relationship into
        // this object, joined by "|".
        mqlc.executeCommand(context, strPRINTBUS_$1_SEL_$2_$3_$4, new String[] { strMeetingObjId,"to.from[Person].name",str_dump, str_PIPE });
        res = mqlc.getResult();
        if (res != null && res.length() > 0) {
            res = res.trim();
        }
        StringList strListAttendees = StringUtil.split(res, str_PIPE);
        
        // Removes the owner's name from the split list so only the other attendees remain.
        strListAttendees.remove(strMeetingOwner);
        
        return strListAttendees;
    }

    /**
     * This method is used to get attribute value from a meeting object
     * @param context
     * @param strMeetingObjId
     * @param strMeetingAttrName
     * @return
     * @throws MatrixException
     */
    public static String getMeetingAttribValueFrmMeetingID(Context context, String strMeetingObjId, String strMeetingAttrName) throws MatrixException {

        if (context == null || strMeetingObjId == null || strMeetingAttrName == null || strMeetingObjId.isEmpty() || strMeetingAttrName.isEmpty()) {
            return null;
        }
        MQLCommand mqlc = new MQLCommand();
        String res = "";
        // The attribute name is trimmed inside "attribute[...]"; the value comes back trimmed, and
        // empty when the attribute has none.
        mqlc.executeCommand(context, strPRINTBUS_$1_SEL_$2_$3_$4, new String[] { strMeetingObjId,"attribute[" + strMeetingAttrName.trim() + "]",str_dump, str_PIPE });
        res = mqlc.getResult();
        if (res != null && res.length() > 0) {
            res = res.trim();
        }
        return res;
    }
	/**
	 * This method promotes the object if its current state is the state
	 * registered under the given symbolic name in its policy.
	 * @param context
	 * @param id
	 * @param targetPolicy
	 * @throws MatrixException
	 */
    public static void VerifyStateAndPromote(Context context, String id,String targetPolicy) throws MatrixException {
        boolean isTransactionStarted = false;
    	try {
    		// Any missing argument returns quietly, before a transaction is started.
    		if(context == null || id == null || targetPolicy == null || id.isEmpty() 
    				|| targetPolicy.isEmpty())
    			return;
    		
    		StringList strBusSelect = new StringList();
    		Map objMap = null;
    		
    		DomainObject domObj = DomainObject.newInstance(context,id);
    		strBusSelect.add("current");
    		strBusSelect.add("policy");
    		// Current state and policy are read outside the transaction.
    		objMap = domObj.getInfo(context, strBusSelect);
    		String currState = (String) objMap.get("current");
    		String policyName = (String) objMap.get("policy");
    		// The symbolic name is resolved against the object's own policy, giving the real state
    		// name to compare with current. Example: when it names the state the object is in, the
    		// object is promoted one step; otherwise nothing changes.
    		@SuppressWarnings("deprecation")

			String targetState = PropertyUtil.getSchemaProperty(context,"policy", policyName, targetPolicy);
            // The transaction wraps the promote; on any error it is aborted only if it was
            // started, and the error is rethrown as a MatrixException.
            ContextUtil.startTransaction(context,true);
            isTransactionStarted = true;
            
    		// A null or non-matching state still commits the transaction, with nothing done in it.
    		if (null != currState && currState.equals(targetState)) {
    			BusinessObject obj = new BusinessObject(id);
    			obj.open(context);
    			obj.promote(context);
    			obj.close(context);
    		}
            ContextUtil.commitTransaction(context);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            if (isTransactionStarted) {
                ContextUtil.abortTransaction(context);
            }
            throw ex instanceof MatrixException ? (MatrixException) ex : new MatrixException(ex.toString());
        }
    }
    
    /**
     * This method is used to fetch a flag that whether the object is major/version. 
     * @param IContext
     * @param iBusName
     * @return
     * @throws MatrixException
     * @throws ENOCIFException
     */
    public static String isVersionObject(IENOCIFContext IContext, String iBusName) throws MatrixException, ENOCIFException
    {
        String isVersion = "false";
        IENOCIFLogger logger = IContext.getLogger();
        // The result is split on "|" and its second field taken, the status word coming first.
        // Example: "true|False" gives "False"; both callers compare it with "false" ignoring case.
        // Output with a single field makes get(1) throw.
        String versionAttrDump = ENOCIFUtil.executeMQL(IContext, strPRINTBUS_$1_SEL_$2_$3_$4, new String[] { iBusName, "attribute[Is Version Object].value", str_dump, "|" });

        StringList strList = StringUtil.split(versionAttrDump, "|");
        isVersion = (String) strList.get(1);
        logger.logDebug("[ENOVIFUtil] is Version/Minor Object?:"+ isVersion);
        return isVersion;
    }

    /**
     * Returns the id of the C3D viewable connected to the document whose name,
     * without its 13-character timestamp suffix, equals baseName; null if none.
     */
    public static String getViewables(IENOCIFContext IContext,
            String docId, String baseName) throws ENOCIFException,
            MatrixException {
        String viewableID = null;
        IENOCIFLogger logger = IContext.getLogger();
        Context context = IContext.getENOVIAContext();
        String[] oidArr = new String[1];
        oidArr[0] = docId;
        BusinessObjectWithSelectList busSelectListViewables = null;
        String str_Name = "name";
        String str_ID = "id";
        String str_Type = "type";
        String str_Revision = "revision";
        StringBuffer stbufFromOP =new StringBuffer(32);
        // Selects id, type, name and revision of every object the document points to through
        // C3DViewable; the lists come back in the same order, so index i describes one object.
        stbufFromOP.append("from[");stbufFromOP.append("C3DViewable");stbufFromOP.append("].to.");
        StringList strListBusSelect = new StringList();
        strListBusSelect.add(str_Name);
        strListBusSelect.add(str_ID);
        strListBusSelect.add(str_Type);
        strListBusSelect.add(str_Revision);
        strListBusSelect.add("attribute[Title]");

        String str_viewableSelectOID = new StringBuffer(stbufFromOP
                .toString()).append(str_ID).toString();

        String str_viewableSelectType = new StringBuffer(stbufFromOP
                .toString()).append(str_Type).toString();

        String str_viewableSelectRevision = new StringBuffer(stbufFromOP
                .toString()).append(str_Revision).toString();
        String str_viewableSelectName = new StringBuffer(stbufFromOP
                .toString()).append(str_Name).toString();
        strListBusSelect.add(str_viewableSelectOID);
        strListBusSelect.add(str_viewableSelectType);
        strListBusSelect.add(str_viewableSelectRevision);
        strListBusSelect.add(str_viewableSelectName);
        // Queries only the document itself, so at most one row comes back.
        busSelectListViewables = BusinessObject.getSelectBusinessObjectData(
                context, oidArr, strListBusSelect);

        if (busSelectListViewables != null && busSelectListViewables.size() > 0) {
            BusinessObjectWithSelect objSelect = (BusinessObjectWithSelect) busSelectListViewables
                    .get(0);
            // StringBuffer plus String gives the same select text as the strings built above.
            StringList viewableIdList = objSelect
                    .getSelectDataList(stbufFromOP + str_ID);
            StringList viewableTypeList = objSelect
                    .getSelectDataList(stbufFromOP + str_Type);

            StringList viewableNameList = objSelect
                    .getSelectDataList(stbufFromOP + str_Name);

            logger.logDebug("ENOVIFUtil [getViewables] viewableIdList "
                    + viewableIdList);

            logger.logDebug("ENOVIFUtil [getViewables] viewableNameList "
                    + viewableNameList);
            if (viewableTypeList != null && viewableTypeList.size() > 0) {
                String typeC3DViewable = ENOCIFUtil.getActualNameForAEFData(IContext, "type_C3DViewable");
                logger.logDebug("ENOVIFUtil [getViewables] viewableTypeList "
                        + viewableTypeList);
                logger.logDebug("ENOVIFUtil [getViewables] typeC3DViewable "
                        + typeC3DViewable);
                // Only objects whose type equals the C3D viewable type, ignoring case, are
                // checked. Their names lose the last 13 characters, the millisecond stamp
                // createViewableObject appends, before the comparison. Example: "part.prt" plus a
                // 13-digit stamp matches baseName "part.prt". If several match, the last one wins.
                for (int i = 0; i < viewableTypeList.size(); i++) {
                        if(((String) viewableTypeList.get(i)).equalsIgnoreCase(typeC3DViewable)){
                            String viewableName = (String) viewableNameList.get(i);

                            logger.logDebug("ENOVIFUtil [getViewables] viewableName "
                                        + viewableName + " : " + baseName);
                            int nameEnd = viewableName.length() - 13;
                            String viewableNameWoTime = viewableName.substring(0,
                                nameEnd);
                            logger.logDebug("ENOVIFUtil [getViewables] viewableNameWoTime "
                                        + viewableNameWoTime);                     
                        if (viewableNameWoTime.equals(baseName)) {
                            viewableID = (String) viewableIdList.get(i);
                        }
                    }
                }
            }

        }
        return viewableID;
    }

    /**
     * Creates a C3D viewable for the given file (on the minor version of a major
     * object), connects it to that object and hands its ownership to the
     * object's owner. Returns the id of the new viewable, or of the one already
     * related to the object for that file.
     */
    public static String createViewableObject(IENOCIFContext IContext, String busId,
             String iObjFileName) throws ENOCIFException, MatrixException {
        String viewableID = null;
        IENOCIFLogger logger = IContext.getLogger();

        try {
            Context context = IContext.getENOVIAContext();
            BusinessObject busObj = new BusinessObject(
                    busId);
            busObj.open(context);

            String inType = busObj.getTypeName();

            String revision = busObj.getRevision();

            // The owner name is captured now so the new viewable can get the same owner at the
            // end.
            String owner = busObj.getOwner(IContext.getENOVIAContext()).getName(); 
            logger.logDebug("[ENOVIFSaveServiceHandler:execute] owerName :"+owner);
            busObj.close(IContext.getENOVIAContext());

            // The viewable name is the file name followed by the current time in milliseconds;
            // getViewables strips 13 characters to get the file name back.
            Calendar now = Calendar.getInstance();
            long time = now.getTimeInMillis();
            String timeStamp = Long.toString(time);
            StringBuffer stbuf = new StringBuffer();
            stbuf.append(iObjFileName);
            stbuf.append(timeStamp);
            String cdocName = stbuf.toString();
            String typeViewable = ENOCIFUtil.getActualNameForAEFData(IContext, "type_C3DViewable");
            String policyViewable = ENOCIFUtil.getActualNameForAEFData(IContext, "policy_C3DViewable");
            String relnViewable = ENOCIFUtil.getActualNameForAEFData(IContext, "relationship_C3DViewable");
            
            logger.logDebug("ENOVIFUtil:createViewableObject policyViewable  "+policyViewable);
            // Role and solution decide, through IsRACEEnv, whether the connect below runs under a
            // pushed User Agent context.
            String roles = getRoles(IContext);
            String str_solution = getSolution(IContext);
            logger.logDebug("ENOVIFUtil:execute :createViewableObject solution "+ str_solution);
            logger.logDebug("ENOVIFUtil:execute :createViewableObject role " + roles);
            boolean isRace = IsRACEEnv(str_solution, roles);
            logger.logDebug("ENOVIFUtil:execute :createViewableObject isRace? "	+ (isRace));
            logger.logDebug("ENOVIFUtil:execute :createViewableObject objectFileName "+ iObjFileName);
            String actualID = null;
            String objId_Rev = null; 
            String isMinorVersionObj = isVersionObject(IContext, busId);
            
            String typeDocObj = ENOCIFUtil.getActualNameForAEFData(IContext, "type_DerivedOutput");
			// A major object, one that is neither a version nor of the derived output type, is
			// expanded to its minor. The viewable then hangs on the minor id and takes the second
			// expandToMinor entry as its revision; otherwise the given object and its own revision
			// are used.
			if (isMinorVersionObj.equalsIgnoreCase("false") && !typeDocObj.equalsIgnoreCase(inType)) {
				logger.logDebug("[ENOVIFUtil:execute] Object is Major... expand to Minor.");
				StringList id_rev = ENOCIFUtil.expandToMinor(IContext, busId);
                logger.logDebug("ENOVIFUtil [createViewableObject]: id_rev "+id_rev);
                actualID = (String) id_rev.get(0);
                objId_Rev = (String) id_rev.get(1);
            }
            else{             
                actualID= busId;
                objId_Rev = revision;
            }
            ENOCIFOID oid = new ENOCIFOID(actualID);
            
            IENOCIFDerivedOutputSupport docOutDMS = new ENOVIFViewDocument(IContext,oid);  
            
            // When a viewable for this file already exists, its id is returned right away, with no
            // connect and no owner change.
            IENOCIFDataModel relatedViewable = docOutDMS.getRelatedViewableType(IContext,iObjFileName);
            if(relatedViewable==null)
            {            
                logger.logDebug("[ENOVIFUtil:createViewableObject] doObj is null");
                IENOCIFDataModel viewableModel =  ENOCIFDataModelFactory.getDatModelInstance("derivedoutput");
                // Created with the revision chosen above; changeOwnerOfViewable later finds it by
                // the same type, name and revision.
                viewableModel.create(IContext, typeViewable, cdocName, objId_Rev, policyViewable, "");                
                viewableID = viewableModel.getOID().get_boID();
            }
            else
            {
                // the file's viewable is already there, connected and owned
                return relatedViewable.getOID().get_boID();
            }
            // In RACE the connect is wrapped in a User Agent push that the finally block pops.
            // connectBusObjects runs through executeMQLAsShadowAgent, which may push again and
            // pops its own push first.
            if (isRace) {
                ContextUtil.pushContext(context, "User Agent", "","eService Production");
                String user = context.getUser();
                logger.logDebug("[ENOVIFUtil:createViewableObject] After pushing Context user name: "
                        + user);

                logger.logDebug("Minor ENOVIFUtil:createViewableObject IN RACE -> Connection of DD to C3D.........");
                try {
                    connectBusObjects(IContext, actualID, viewableID,
                            relnViewable, true, null);
                } finally {
                    logger.logDebug("[ENOVIFUtil:createViewableObject] Popping Context........");
                    ContextUtil.popContext(context);
                }

            } else {
                logger.logDebug("Minor ENOVIFUtil:createViewableObject Normal Connection of DD to C3D.......");
                connectBusObjects(IContext, actualID, viewableID,
                        relnViewable, true, null);
                logger.logDebug("[ENOVIFUtil:createViewableObject] After connect to derived output object");
            }         
            // Ownership is changed as User Agent to the owner captured from the source object.
            changeOwnerOfViewable(IContext,typeViewable, cdocName, objId_Rev,owner);
            logger.logDebug("[[ENOVIFUtil:createViewableObject ] Owner of C3DViewable is changed.");

        } catch (Exception ex) {
            // Any failure becomes CIF00033.
            logger.printStackTrace(ex);
            throw new ENOCIFException("CIF00033", "CIF00033");
        }
        return viewableID;
    }

    /**
     * This method returns the first store location that is also one of the
     * given site locations
     * 
     * @param context
     * @param parStore
     * @param parSiteLocList
     * @return String common location of store and site, null if none
     * @throws MatrixException
     */
    private static String getCommonLocFromStoreAndSite(Context context, String parStore,
			String parSiteLocList) throws MatrixException {
    	String selectedSite = null;
    	// Without site locations the store is not queried and null is returned, so
    	// getJVueServerAtFCS falls back to the file's checkout location.
    	if (parSiteLocList != null && !parSiteLocList.isEmpty()) {
    	StringList slLocationFromStore = getLocationsFromStore(context, parStore);
    	StringList slSiteLocation = StringUtil
				.split(parSiteLocList, "|");
    	
		if (slLocationFromStore != null && slSiteLocation != null) {
		    String location, siteName;
		    // Returns the first store location, in store order, that equals any site location
		    // ignoring case; setting a to the list size ends the outer loop after the break.
		    // Example: store "L1|L2" with site "true|L2" gives "L2".
		    for (int a = 0; a < slLocationFromStore.size(); a++) {
		    	location = (String) slLocationFromStore.get(a);
		    	for (int b = 0; b < slSiteLocation.size(); b++) {
		    		siteName = (String) slSiteLocation.get(b);
		    		if (location.equalsIgnoreCase(siteName)) {
		    			selectedSite = location;
		    			a = slLocationFromStore.size();
		    			break;
		    		}
		    	}
		    }
		}
    	}
    	return selectedSite;
	}  
    
    
    /**
     * Deletes, as User Agent, the viewable given by the id array
     * (from id, viewable id, connection id) along with its connected markups.
     */
    public static void deleteConnectedC3DViewableOrMarkups(Context iContext,
            String[] iMarkupIDArray) {
        boolean isContextPushed = false;

        // The array must hold the source object id, the viewable id and the id of the connection
        // between them; fewer entries or empty ids return after only a console message.
        if (iContext == null || iMarkupIDArray == null
                || iMarkupIDArray.length < 3) {
            System.out
                    .println("[ENOVIFUtil:deleteConnectedC3DViewableOrMarkups] Either context or input bus id is invalid.");
            return;
        }
        try {
        	String fromObjId = iMarkupIDArray[0];
        	String strViewableToId = iMarkupIDArray[1];
            String connRelId = iMarkupIDArray[2];

            if (fromObjId == null || fromObjId.isEmpty()
                    || strViewableToId == null || strViewableToId.isEmpty()
                    || connRelId == null || connRelId.isEmpty()) {
                System.out
                        .println("[ENOVIFUtil:deleteConnectedC3DViewableOrMarkups] Either From ID, ToID or Rel ID is not proper.");
                return;
            }

            // All deletion runs as User Agent.
            ContextUtil.pushContext(iContext, "User Agent", "","eService Production");
            isContextPushed = true;

            // Markups hanging from the viewable go first, then the connection, then the viewable
            // itself.
            deleteConnectedMarkups(iContext, strViewableToId);
            		
            DomainRelationship.disconnect(iContext, connRelId);
            DomainObject viewableObj = DomainObject.newInstance(iContext,
                    strViewableToId);
            viewableObj.deleteObject(iContext);

            // Popping here and clearing the flag keeps the finally block from popping twice; the
            // finally block pops only when an exception came before this point.
            if (isContextPushed) {
                ContextUtil.popContext(iContext);
                isContextPushed = false;
            }
            
        } catch (Exception e) {
            // Errors are printed rather than thrown, so callers cannot tell whether anything was
            // deleted.
            e.printStackTrace();
        } finally {
            try {
                if (isContextPushed) {
                    ContextUtil.popContext(iContext);
                    isContextPushed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * Disconnects and deletes the AutoVue markups connected to the given object.
     */
	private static void deleteConnectedMarkups(Context iContext,
			String strObjId) {
    	
		if (iContext == null || strObjId == null || strObjId.isEmpty()) {
			System.out.println("[ENOVIFUtil:deleteConnectedMarkups] Either context or input bus id is invalid.");
			return;
		}
		
		try {
			DomainObject objDomObj = DomainObject.newInstance(iContext,strObjId);

			StringList lstObjSelect = new StringList();
			lstObjSelect.add(str_ID);
			StringList lstRelSelect = new StringList();
			lstRelSelect.add("id[connection]");

			// Follows Markup relationships leaving this object, one level deep, to objects of type
			// C3DAutoVueMarkups, with no where clauses and no limit.
			Pattern ptrn_Markup = new Pattern("Markup");
			Pattern ptrn_C3DAutoVueMarkups = new Pattern("C3DAutoVueMarkups");

			MapList mlMarkups = objDomObj.getRelatedObjects(iContext,
					ptrn_Markup.getPattern(), ptrn_C3DAutoVueMarkups.getPattern(), lstObjSelect, lstRelSelect,
					false, true, (short) 1, "", "", 0);

			if (mlMarkups != null && !mlMarkups.isEmpty()) {
				Map markupMap;
				String strMarkupId;
				String strConnectionId;
				DomainObject markDomObj;
				
				// Rows without an object id are skipped; each remaining markup is disconnected by
				// its connection id and then deleted. An error ends the loop and is only printed.
				for (int i = 0; i < mlMarkups.size(); i++) {
					markupMap = (Map) mlMarkups.get(i);
					strMarkupId = (String) markupMap.get(str_ID);
					strConnectionId =
					(String) markupMap.get("id[connection]");
					if (strMarkupId == null || strMarkupId.isEmpty()) {
						continue;
					}
					DomainRelationship.disconnect(iContext, strConnectionId);
					markDomObj = DomainObject.newInstance(iContext, strMarkupId);
					markDomObj.deleteObject(iContext);
				}
				}
		}
		catch (Exception e) {
	        e.printStackTrace();
	    }
		return;
	}
    
    /**
     * This method retrieves URL upto context path
     * @param request
     * @return String url
     */
    public static String GetURLUpToContextPathFrmRequest(HttpServletRequest request) {

        StringBuffer sbUrl =new StringBuffer(256);
        try {
            if (null == request) {
                return null;
            } else {
                // When x-forwarded-proto is present and differs from the request scheme, the URL
                // is rebuilt from the forwarded protocol, hostname and port headers; otherwise the
                // request's own scheme, server name and port are used.
                if (request.getHeader("x-forwarded-proto") != null
                        && !request.getScheme().equalsIgnoreCase(
                                request.getHeader("x-forwarded-proto"))) {
                    sbUrl.append(request.getHeader("x-forwarded-proto"));
                    sbUrl.append("://");
                    sbUrl.append(request.getHeader("x-forwarded-hostname"));
                    sbUrl.append(':');
                    sbUrl.append(request.getHeader("x-forwarded-port"));
                    sbUrl.append(request.getContextPath());
                }

                else {
                    // Scheme, "://", server name, ':' with the port, and the context path are
                    // joined; the port is always written, even the scheme's default one.
                    sbUrl.append(request.getScheme());
                    sbUrl.append("://");
                    sbUrl.append(request.getServerName());
                    sbUrl.append(':');
                    sbUrl.append(request.getServerPort());
                    sbUrl.append(request.getContextPath());
                }
            }
        } catch (Exception e) {
            // On an exception the text built so far is returned, possibly empty.
            e.printStackTrace();           
        }
        return sbUrl.toString();

    }
    
    /**
     * Returns the minor object id for the given bus id.
     * @param context, id (BusID), String type (type of object) 
     * @return strBusId (minor objectid)
     */
    public static String getMinorObjIdFromBusId(IENOCIFContext context, String id, String type)
    {
        String strBusId = null;
        IENOCIFLogger logger = context.getLogger();
        try{
            
            logger.logDebug("[ENOVIFUtil:getMinorObjIdFromBusId] Input busId: "+ id);
            // A version object, or any object of the derived output type, is its own minor and its
            // id is returned; otherwise the first entry from expandToMinor is the minor id.
            String isVersion = isVersionObject(context, id);
            
            String typeDerivedOutput = ENOCIFUtil.getActualNameForAEFData(context, "type_DerivedOutput");
           
            if ( (!"false".equalsIgnoreCase(isVersion)) || (typeDerivedOutput.equalsIgnoreCase(type)))
            {
                strBusId = id;
            }
            else {            
    				logger.logDebug("[ENOVIFUtil:getMinorObjIdFromBusId] Object is Major. ");
    				StringList id_rev = ENOCIFUtil.expandToMinor(context, id);
                    logger.logDebug("[ENOVIFUtil:getMinorObjIdFromBusId]: id_rev "+id_rev);
                    strBusId = (String) id_rev.get(0);
            }

            logger.logDebug("[ENOVIFMarkups:getMinorObjIDFromBusID] MinorID " + strBusId);  
  
        }
        catch(Exception e)
        {
            // Errors are logged and leave null as the result.
            logger.printStackTrace(e);
            
        }
        return strBusId;
    }
    
    /**
     * Returns the document id, file name and format to use for the given object:
     * when the object carries no file, those of the major object it is the
     * active version of, otherwise the given values.
     */
    public static Map checkMinorMajorAndGetObjDetails( IENOCIFContext context, String inbusId, String infileName, String infileFormat) throws ENOCIFException
    {
     try
     {
         IENOCIFLogger logger = context.getLogger();
         
         String busId = "";
         String fileName = "";
         String fileFormat = "";
         String[] busOID = new String[1];
         busOID[0] = inbusId;
         HashMap minorMajorObjMap = new HashMap();
         StringList busSelects = new StringList();   
         
         String str_RelName = ENOCIFUtil.getActualNameForAEFData(context, "relationship_ActiveVersion");
         // Selects the object's own files as well as those at each end of the active-version
         // relationship.
         addToStringList(context,busSelects,str_RelName);
         
         logger.logDebug("[ENOVIFUtil:checkMinorMajorAndGetObjDetails]After execution of addToStringList():busSelects: "+busSelects);
	     BusinessObjectWithSelectList busSelectList = BusinessObject.getSelectBusinessObjectData( context.getENOVIAContext(), busOID, busSelects );
	     BusinessObjectWithSelect  busOID_select = busSelectList.getElement(0);         
	     StringList fileNameList         = busOID_select.getSelectDataList("format.file.name");
	     // from[ActiveVersion].to.id is this object's active minor, and to[ActiveVersion].from.id
	     // the major it is the active version of; only the major side is used below.
	     String minorObjectIdFrom         = busOID_select.getSelectData(str_FROM_OP_BRCKT+str_RelName+str_TO_CLO_BRCKT+"id");
	     String majorObjectIdTo         = busOID_select.getSelectData(str_TO_OP_BRCKT+str_RelName+str_FROM_CLO_BRCKT+"id");
	     	     
	     logger.logDebug("[ENOVIFUtil:checkMinorMajorAndGetObjDetails]activeMinorId in ENOCIFBusObject "+minorObjectIdFrom);
         logger.logDebug("[ENOVIFUtil:checkMinorMajorAndGetObjDetails]majorObjectId in ENOCIFBusObject "+majorObjectIdTo);
       
	     
         // An object whose first file name is empty carries no file, so the details come from the
         // major: its id, and the format of the file named infileName. If no name matches,
         // fileName ends as the last name seen and the format stays empty.
         if(fileNameList != null && fileNameList.size()>0){
             
             if(fileNameList.get(0) == null || ((String)fileNameList.get(0)).isEmpty()){
             StringList fileNameListFromOP         = busOID_select.getSelectDataList(str_TO_OP_BRCKT+str_RelName+str_FROM_CLO_BRCKT+str_FILE_NAME);
             StringList fileFormatListFromOP     = busOID_select.getSelectDataList(str_TO_OP_BRCKT+str_RelName+str_FROM_CLO_BRCKT+str_FILE_FORMAT);
                
                busId = majorObjectIdTo;
                for(int i = 0; i<fileNameListFromOP.size(); i++){                   
                    fileName = (String)fileNameListFromOP.elementAt(i);
                    logger.logDebug("[ENOVIFUtil:checkMinorMajorAndGetObjDetails]fileNameList.get in ENOCIFBusObject "+fileName);
                    if(fileName.equals(infileName)){
                        fileFormat = (String)fileFormatListFromOP.elementAt(i);
                        break;
                    }
                }
             }
             else{             
                 // Otherwise the inputs are returned unchanged; a null or empty file list leaves
                 // all three values "".
                 busId = inbusId;
                 fileName = infileName;
                 fileFormat = infileFormat;  
             }
         }
         
         logger.logDebug("[ENOVIFUtil:checkMinorMajorAndGetObjDetails] busId: "+busId+" busName:"+fileName+" busFormat:"+fileFormat);
         
         minorMajorObjMap.put("docId", busId);
         minorMajorObjMap.put("fileName", fileName);
         minorMajorObjMap.put("formatName", fileFormat);
         
         return minorMajorObjMap;
     }
     catch(Exception e)
     {     
         // Any failure, such as no object for the id, becomes CIF00023 with the original message.
         e.printStackTrace();
         throw new ENOCIFException("CIF00023", e.getMessage());
         
     }
    }
    
    /**
     * To Add Strings to Stringlist
     * @param context
     * @param busSelects
     * @param strRelName
     */
    private static void addToStringList(IENOCIFContext context,StringList busSelects, String strRelName){
        
        
        // Appends to the given list without clearing it, so the caller should pass an empty list
        // to get each select once.
        busSelects.add(str_ID);
        busSelects.add(str_TYPE);
        busSelects.add(str_NAME);
        busSelects.add(str_REVISION);        
        busSelects.add(str_FILE_MODIFIED);
        busSelects.add(str_FILE_NAME);
        busSelects.add(str_FILE_FORMAT);
        busSelects.add(str_FROM_OP_BRCKT+strRelName+str_TO_CLO_BRCKT+str_ID);
        busSelects.add(str_FROM_OP_BRCKT+strRelName+str_TO_CLO_BRCKT+str_FILE_MODIFIED);
        busSelects.add(str_FROM_OP_BRCKT+strRelName+str_TO_CLO_BRCKT+str_FILE_NAME);
        busSelects.add(str_FROM_OP_BRCKT+strRelName+str_TO_CLO_BRCKT+str_FILE_FORMAT);
        busSelects.add(str_TO_OP_BRCKT+strRelName+str_FROM_CLO_BRCKT+str_ID);
        busSelects.add(str_TO_OP_BRCKT+strRelName+str_FROM_CLO_BRCKT+str_FILE_MODIFIED);
        busSelects.add(str_TO_OP_BRCKT+strRelName+str_FROM_CLO_BRCKT+str_FILE_NAME);
        busSelects.add(str_TO_OP_BRCKT+strRelName+str_FROM_CLO_BRCKT+str_FILE_FORMAT);
                                     
    }

}
