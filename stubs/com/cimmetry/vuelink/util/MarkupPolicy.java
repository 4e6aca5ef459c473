/*
 * Stand-in (stubs/) for the viewer connector SDK's markup policy: the rules of a policy file
 * (MarkupPolicyGenerator) applied to given markups and variables.
 */
package com.cimmetry.vuelink.util;

import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.DMSProperty;

import java.util.List;
import java.util.Map;

public class MarkupPolicy {

    private final List<String[]> rules;
    private final Map variables;
    private final DMSProperty[] markups;

    MarkupPolicy(List<String[]> rules, Map variables, DMSProperty[] markups) {
        this.rules = rules;
        this.variables = variables;
        this.markups = markups;
    }

    /** Whether the action is allowed on the markup whose CSI_DocName is docName. */
    public boolean isActionAllowed(String action, String docName) {
        Property markup = null;
        for (DMSProperty candidate : markups) {
            if (markup == null || docName != null && docName.equals(value(candidate, "CSI_DocName"))) {
                markup = candidate;
            }
        }
        for (String[] rule : rules) {
            if ((rule[1].equals("*") || rule[1].equals(action))
                    && (rule[2] == null || operand(rule[2], markup).equals(operand(rule[4], markup)) == rule[3].equals("=="))) {
                return rule[0].equals("allow");
            }
        }
        return true;
    }

    private String operand(String text, Property markup) {
        if (text.startsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        if (text.startsWith("$")) {
            Object value = variables.get(text);
            return value == null ? "" : value.toString();
        }
        String value = markup == null ? null : value(markup, text);
        return value != null ? value : text;
    }

    private static String value(Property markup, String name) {
        try {
            String value = markup.getSinglePropertyValue(name);
            return value == null ? "" : value;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
