/*
 * Stand-in (stubs/) for the viewer connector SDK's query: the document it is about, the URL it came
 * with, its properties and the properties of its arguments.
 */
package com.cimmetry.vuelink.query;

import com.cimmetry.vuelink.property.Property;

public class DMSQuery {

    private final String docID;
    private final String originalURL;
    private final Property[] properties;
    private final Property[] argsProperties;

    public DMSQuery(String docID, String originalURL, Property[] properties, Property[] argsProperties) {
        this.docID = docID;
        this.originalURL = originalURL;
        this.properties = properties;
        this.argsProperties = argsProperties;
    }

    public String getDocID() {
        return docID;
    }

    public String getOriginalURL() {
        return originalURL;
    }

    public Property[] getProperties() {
        return properties;
    }

    public Property[] getDMSArgsProperties() {
        return argsProperties;
    }
}
