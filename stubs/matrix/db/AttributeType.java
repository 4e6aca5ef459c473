/*
 * Stand-in (stubs/) for the PLM server client API's attribute type.
 */
package matrix.db;

public class AttributeType {

    private final String name;

    public AttributeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
