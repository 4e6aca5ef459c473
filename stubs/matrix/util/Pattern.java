/*
 * Stand-in (stubs/) for the PLM server client API's name pattern (names joined by commas, '*' for any).
 */
package matrix.util;

public class Pattern {

    private final String pattern;

    public Pattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
