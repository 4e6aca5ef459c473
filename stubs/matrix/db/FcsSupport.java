/*
 * Stand-in (stubs/) for the PLM server client API's file collaboration server (FCS) support: builds
 * the URL of an FCS location.
 */
package matrix.db;

import com.matrixone.jdl.bosLocationSt;

public class FcsSupport {

    public static final String SERVLET_PATH = "/servlet/fcs";

    /** The location's FCS servlet URL for a file. */
    public String getURL(Context context, String fileName, bosLocationSt location, String mcsURL) {
        return location.fcsURL + SERVLET_PATH + "/" + fileName;
    }
}
