/*
 * Stand-in (stubs/) for the PLM server's application framework business object.
 */
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {

    private final String id;

    public DomainObject(String id) {
        super(id);
        this.id = id;
    }

    public static DomainObject newInstance(Context context, String id) throws FrameworkException {
        return new DomainObject(id);
    }

    /** The first value of each select. */
    public Map<String, String> getInfo(Context context, StringList selects) throws FrameworkException {
        try {
            BusinessObjectWithSelect values = getSelectBusinessObjectData(context, new String[] { id }, selects).get(0);
            Map<String, String> info = new HashMap<>();
            for (String select : selects) {
                info.put(select, values.getSelectData(select));
            }
            return info;
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    /**
     * The objects connected by a relationship in the pattern, of a type in the type pattern, down to
     * the level (0 for all): getTo follows relationships that reach the object, getFrom those that
     * leave it. Each map holds the object selects (a String for one value, a StringList for
     * several) and "id[connection]" among the relationship selects.
     */
    public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
            StringList relSelects, boolean getTo, boolean getFrom, short level, String objectWhere,
            String relWhere, int limit) throws FrameworkException {
        MapList list = new MapList();
        try {
            Set<String> reached = new HashSet<>();
            reached.add(id);
            List<String> current = List.of(id);
            // The objectWhere and relWhere clauses and the limit are ignored in this stub, unlike
            // the application framework, which filters the objects and connections by those
            // clauses and stops once it has returned the limit's count of objects.
            for (int depth = 1; !current.isEmpty() && (level <= 0 || depth <= level); depth++) {
                List<String> next = new ArrayList<>();
                for (String objectId : current) {
                    for (String[] related : context.getServer().related(objectId, relPattern, typePattern, getFrom, getTo)) {
                        if (reached.add(related[2])) {
                            next.add(related[2]);
                            list.add(objectMap(context, related, objectSelects, relSelects));
                        }
                    }
                }
                current = next;
            }
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
        return list;
    }

    private static Map<String, Object> objectMap(Context context, String[] related, StringList objectSelects,
            StringList relSelects) throws MatrixException {
        Map<String, Object> map = new HashMap<>();
        BusinessObjectWithSelect values = getSelectBusinessObjectData(context, new String[] { related[2] }, objectSelects).get(0);
        for (String select : objectSelects) {
            StringList selectValues = values.getSelectDataList(select);
            map.put(select, selectValues.size() == 1 ? selectValues.get(0) : selectValues);
        }
        // This stub reads only id[connection] from the relationship selects, while the framework
        // puts each requested relationship select into every map.
        if (relSelects.contains("id[connection]")) {
            map.put("id[connection]", related[0]);
        }
        return map;
    }

    public void deleteObject(Context context) throws FrameworkException {
        try {
            context.getServer().deleteObject(id);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
