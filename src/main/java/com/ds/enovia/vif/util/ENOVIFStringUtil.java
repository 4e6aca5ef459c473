package com.ds.enovia.vif.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers for document ids and relationship attributes.
 */
public final class ENOVIFStringUtil {

    private ENOVIFStringUtil() {
    }

    /**
     * Splits a document id on "~": "busId~format~fileName" gives busId, format and fileName, and
     * "oid~folder~folder" gives oid, folder and folder. Empty parts are kept, so "busId~~" gives
     * three parts.
     * 
     * @param docId
     * @return List of the parts
     */
    public static List parseDocIdString(String docId) {
        return getListFromString(docId, "~");
    }

    /**
     * Splits the text at each delimiter, keeping empty parts.
     * 
     * @param text
     * @param delimiter
     * @return List of the parts
     */
    public static List getListFromString(String text, String delimiter) {
        return new LinkedList(Arrays.asList(text.split(Pattern.quote(delimiter), -1)));
    }

    /**
     * Returns the attributes as the text that a connect command takes after its target: each name
     * and value quoted, e.g. "Quantity" "2" "Note" "left side".
     * 
     * @param attributes
     *            attribute name to value
     * @return String
     */
    public static String getStringFromHashTable(Map attributes) {
        StringBuffer text = new StringBuffer();
        Iterator names = attributes.keySet().iterator();
        while (names.hasNext()) {
            Object name = names.next();
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append('"').append(name).append("\" \"").append(attributes.get(name)).append('"');
        }
        return text.toString();
    }
}
