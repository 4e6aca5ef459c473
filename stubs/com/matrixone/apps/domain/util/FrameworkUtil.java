/*
 * Stand-in (stubs/) for the PLM server's application framework utilities.
 */
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

public class FrameworkUtil {

    public static StringList split(String text, String separator) {
        return StringUtil.split(text, separator);
    }
}
