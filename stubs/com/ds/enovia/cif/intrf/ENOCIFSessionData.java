/*
 * Stand-in (stubs/) for the integration framework: plain session data for the host to hand in.
 */
package com.ds.enovia.cif.intrf;

import matrix.util.StringList;

public class ENOCIFSessionData implements IENOCIFSessionData {

    private final IENOCIFLogger logger;
    private final ICIFResourceBundle bundle;
    private final String serverURL, tempDirectory, userName, defaultMarkupType;
    private final boolean redirected;
    private final StringList specialCharacters;

    public ENOCIFSessionData(IENOCIFLogger logger, ICIFResourceBundle bundle, String serverURL, String tempDirectory,
            String userName, String defaultMarkupType, StringList specialCharacters, boolean redirected) {
        this.logger = logger;
        this.bundle = bundle;
        this.serverURL = serverURL;
        this.tempDirectory = tempDirectory;
        this.userName = userName;
        this.defaultMarkupType = defaultMarkupType;
        this.specialCharacters = specialCharacters;
        this.redirected = redirected;
    }

    @Override
    public IENOCIFLogger getLogger() {
        return logger;
    }

    @Override
    public ICIFResourceBundle getResourceBundle() {
        return bundle;
    }

    @Override
    public String getEFCS_URL() {
        return serverURL;
    }

    @Override
    public String getTEMP_DIRECTORY_NAME() {
        return tempDirectory;
    }

    @Override
    public boolean getIsReqRedirected() {
        return redirected;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDEFAULT_MARKUP_TYPE() {
        return defaultMarkupType;
    }

    @Override
    public StringList getspecialCharList() {
        return specialCharacters;
    }
}
