/*
 * Stand-in (stubs/) for the integration framework's view of a global config object's attributes.
 */
package com.ds.enovia.cif.datamodel;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;

import java.util.Hashtable;

import matrix.db.BusinessObject;

public class CSI_IEFSimpleConfigObject {

    /**
     * The attribute of the named global config object as a table: records split by the record
     * separator, each a key and a value split at the first field separator.
     */
    public Hashtable getAttributeAsHashtable(String attribute, String recordSeparator, String fieldSeparator,
            String configObjectName, IENOCIFContext context) throws ENOCIFException {
        Hashtable table = new Hashtable();
        BusinessObject config = ENOCIFUtil.getGCOObjectFromName(context, configObjectName);
        if (config == null) {
            return table;
        }
        String select = "attribute[" + attribute + "]";
        String value = ENOCIFBusObject.valuesOf(context, config.getObjectId(), select).getSelectData(select);
        for (String record : value.split(java.util.regex.Pattern.quote(recordSeparator))) {
            int separator = record.indexOf(fieldSeparator);
            if (separator > 0) {
                table.put(record.substring(0, separator).trim(), record.substring(separator + fieldSeparator.length()).trim());
            }
        }
        return table;
    }
}
