/*
 * Stand-in (stubs/) for the viewer connector SDK's markup policy reader. A policy file holds one
 * rule a line ('#' starts a comment):
 *
 *   allow|deny <action>|* [if <operand> ==|!= <operand>]
 *
 * An operand is $NAME (a variable handed in, such as $CURRENT_USER), the name of a property of the
 * markup (CSI_DocAuthor, CSI_MarkupType, ...), or else literal text ("" quotes it). For an action on
 * a markup, the first rule whose action and condition match decides; when none does, it is allowed.
 */
package com.cimmetry.vuelink.util;

import com.cimmetry.vuelink.propsaction.DMSProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupPolicyGenerator {

    private static final Pattern RULE = Pattern.compile(
            "(allow|deny)\\s+(\\S+)(?:\\s+if\\s+(\"[^\"]*\"|\\S+)\\s*(==|!=)\\s*(\"[^\"]*\"|\\S+))?");

    private final List<String[]> rules = new ArrayList<>();

    /** Reads the policy file; IOException when it cannot be read or a line is no rule. */
    public MarkupPolicyGenerator(String policyFile) throws IOException {
        int number = 0;
        for (String line : Files.readAllLines(Path.of(policyFile))) {
            number++;
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher rule = RULE.matcher(line);
            if (!rule.matches()) {
                throw new IOException(policyFile + ":" + number + ": not a rule: " + line);
            }
            rules.add(new String[] { rule.group(1), rule.group(2), rule.group(3), rule.group(4), rule.group(5) });
        }
    }

    /** The policy for these markups, with the variables that the rules may name. */
    public MarkupPolicy getMarkupPolicy(Map variables, DMSProperty[] markups) {
        return new MarkupPolicy(rules, variables, markups);
    }
}
