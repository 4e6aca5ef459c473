/*
 * Stand-in (stubs/) for the viewer connector SDK's request argument, such as an uploaded file.
 */
package com.cimmetry.vuelink.propsaction.arguments;

public class DMSArgument {

    private final String name;
    private final Object value;
    private final String type;

    /**
     * @param type the content type, e.g. "text/plain" for base64 text
     */
    public DMSArgument(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object get() {
        return value;
    }

    public String getType() {
        return type;
    }
}
