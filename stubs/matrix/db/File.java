/*
 * Stand-in (stubs/) for the PLM server client API's checked-in file.
 */
package matrix.db;

public class File {

    private final String name;

    File(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
