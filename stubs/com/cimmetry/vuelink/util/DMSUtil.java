/*
 * Stand-in (stubs/) for the viewer connector SDK's helpers.
 */
package com.cimmetry.vuelink.util;

import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.DMSProperty;
import com.cimmetry.vuelink.query.DMSQuery;

public class DMSUtil {

    /** An answer that sends the viewer to the URL, with the document and the ticket text to hand there. */
    public static DMSProperty constructRedirectURL(DMSQuery query, String url, String ticket) {
        return new DMSProperty("CSI_Redirect", new Property[] { new DMSProperty("CSI_URL", url),
                new DMSProperty("CSI_DocID", query.getDocID()), new DMSProperty("CSI_Ticket", ticket) });
    }
}
