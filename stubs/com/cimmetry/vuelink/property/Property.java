/*
 * Stand-in (stubs/) for the viewer connector SDK's property: a name with a value or with child
 * properties.
 */
package com.cimmetry.vuelink.property;

public class Property {

    private final String name;
    private final String value;
    private final Property[] children;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
        this.children = new Property[0];
    }

    public Property(String name, Property[] children) {
        this.name = name;
        this.value = null;
        this.children = children == null ? new Property[0] : children;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Property[] getChildProperties() {
        return children;
    }

    /** The value of the child property of that name. */
    public String getSinglePropertyValue(String childName) {
        for (Property child : children) {
            if (child != null && child.getName().equals(childName)) {
                return child.getValue();
            }
        }
        throw new IllegalArgumentException("No property '" + childName + "' in '" + name + "'");
    }
}
