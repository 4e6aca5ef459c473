/*
 * Stand-in (stubs/) for the viewer connector SDK's edit field of a dialog: its value is the initial
 * text. The label and the read-only flag serve the viewer's dialog, which this stand-in does not draw.
 */
package com.cimmetry.vuelink.property;

public class GUIElementEdit extends Property {

    public GUIElementEdit(String name, String label, String value, boolean readOnly) {
        super(name, value);
    }
}
