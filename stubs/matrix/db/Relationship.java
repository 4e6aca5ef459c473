/*
 * Stand-in (stubs/) for the PLM server client API's relationship (connection) between two objects.
 */
package matrix.db;

public class Relationship {

    private final MemoryServer.Rel rel;

    Relationship(MemoryServer.Rel rel) {
        this.rel = rel;
    }

    public String getTypeName() {
        return rel.type;
    }

    public BusinessObject getTo() {
        return new BusinessObject(rel.to);
    }
}
