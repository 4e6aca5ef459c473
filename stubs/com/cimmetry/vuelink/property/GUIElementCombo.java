/*
 * Stand-in (stubs/) for the viewer connector SDK's choice field of a dialog: its value is the
 * default choice, its child properties the choices. The label and the read-only flag serve the
 * viewer's dialog, which this stand-in does not draw.
 */
package com.cimmetry.vuelink.property;

public class GUIElementCombo extends Property {

    private final String defaultValue;

    public GUIElementCombo(String name, String label, String defaultValue, String[] values, boolean readOnly) {
        super(name, choices(values));
        this.defaultValue = defaultValue;
    }

    private static Property[] choices(String[] values) {
        Property[] choices = new Property[values.length];
        for (int i = 0; i < values.length; i++) {
            choices[i] = new Property("choice", values[i]);
        }
        return choices;
    }

    @Override
    public String getValue() {
        return defaultValue;
    }
}
