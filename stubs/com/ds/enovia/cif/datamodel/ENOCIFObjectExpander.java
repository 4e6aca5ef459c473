/*
 * Stand-in (stubs/) for the integration framework's object expander: from input objects, follows
 * the relationships of a relationship-to-direction table ("to": to the objects they point to,
 * "from": to the objects pointing here) down to a level (-1 for all), never visiting an object twice,
 * so circular references end where they meet a reached object.
 */
package com.ds.enovia.cif.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOCIFObjectExpander {

    private final String[] inputIds;
    private final Map<String, String> relationshipDirections;
    private final StringList busSelects;
    private final short level;
    /** Reached object id to {relationship id: the id of the object it was reached from}. */
    private final Map<String, Map<String, String>> reached = new LinkedHashMap<>();
    private final Map<String, BusinessObjectWithSelect> selectData = new HashMap<>();

    public ENOCIFObjectExpander(String[] inputIds, List<String> circularRelationships,
            Map relationshipDirections, StringList busSelects, StringList relSelects, short level) {
        this.inputIds = inputIds;
        this.relationshipDirections = relationshipDirections;
        this.busSelects = busSelects;
        this.level = level;
    }

    public void expandInputObjects(Context context) throws MatrixException {
        List<String> current = new ArrayList<>(Arrays.asList(inputIds));
        for (int depth = 1; !current.isEmpty() && (level < 0 || depth <= level); depth++) {
            List<String> next = new ArrayList<>();
            for (String id : current) {
                for (Map.Entry<String, String> entry : relationshipDirections.entrySet()) {
                    boolean towardsTo = "to".equals(entry.getValue());
                    for (String[] related : context.getServer().related(id, entry.getKey(), "*", towardsTo, !towardsTo)) {
                        if (!reached.containsKey(related[2]) && !Arrays.asList(inputIds).contains(related[2])) {
                            reached.put(related[2], Map.of(related[0], id));
                            next.add(related[2]);
                        }
                    }
                }
            }
            current = next;
        }
        if (!reached.isEmpty()) {
            List<String> ids = new ArrayList<>(reached.keySet());
            List<BusinessObjectWithSelect> values = BusinessObject.getSelectBusinessObjectData(context,
                    ids.toArray(new String[0]), busSelects);
            for (int i = 0; i < ids.size(); i++) {
                selectData.put(ids.get(i), values.get(i));
            }
        }
    }

    /** Keyed by the ids of the reached objects, in the order they were reached. */
    public Map getBusIdRelidChildBusIdMap() {
        return reached;
    }

    public BusinessObjectWithSelect getBusinessObjectWithSelect(String id) {
        return selectData.get(id);
    }
}
