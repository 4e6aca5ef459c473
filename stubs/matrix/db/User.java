/*
 * Stand-in (stubs/) for the PLM server client API's user.
 */
package matrix.db;

public class User {

    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
