/*
 * Stand-in (stubs/) for the viewer connector SDK's property of a document-management answer.
 */
package com.cimmetry.vuelink.propsaction;

import com.cimmetry.vuelink.property.Property;

public class DMSProperty extends Property {

    public DMSProperty(String name, String value) {
        super(name, value);
    }

    public DMSProperty(String name, Property[] children) {
        super(name, children);
    }
}
