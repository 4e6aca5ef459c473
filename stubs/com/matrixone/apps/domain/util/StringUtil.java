/*
 * Stand-in (stubs/) for the PLM server's application framework string helper.
 */
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

public class StringUtil {

    /** The parts between separators, empty parts kept; an empty text gives an empty list. */
    public static StringList split(String text, String separator) {
        StringList list = new StringList();
        if (text == null || text.isEmpty()) {
            return list;
        }
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + separator.length()) {
            list.add(text.substring(start, end));
        }
        list.add(text.substring(start));
        return list;
    }
}
