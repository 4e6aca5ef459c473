/*
 * Stand-in (stubs/) for the PLM server client API's list of relationships.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class RelationshipList extends ArrayList<Relationship> {

    public Enumeration<Relationship> elements() {
        return Collections.enumeration(this);
    }
}
