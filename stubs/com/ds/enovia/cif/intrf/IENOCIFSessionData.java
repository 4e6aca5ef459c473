/*
 * Stand-in (stubs/) for the integration framework's per-session data that the host keeps in the
 * HTTP session as "C3DSessionData".
 */
package com.ds.enovia.cif.intrf;

import matrix.util.StringList;

public interface IENOCIFSessionData {

    IENOCIFLogger getLogger();

    ICIFResourceBundle getResourceBundle();

    /** The URL of the server (MCS) that this session talks to. */
    String getEFCS_URL();

    String getTEMP_DIRECTORY_NAME();

    /** Whether this request was redirected here from another viewer servlet with a checkout ticket. */
    boolean getIsReqRedirected();

    String getUserName();

    String getDEFAULT_MARKUP_TYPE();

    /** Characters that a markup name may not hold. */
    StringList getspecialCharList();
}
