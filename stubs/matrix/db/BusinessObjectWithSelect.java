/*
 * Stand-in (stubs/) for the PLM server client API's object with the values of its selects.
 */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObjectWithSelect {

    private final Map<String, List<String>> values = new LinkedHashMap<>();

    BusinessObjectWithSelect(Context context, MemoryServer.Bus bus, List<String> selects) throws MatrixException {
        for (String select : selects) {
            values.put(select, context.server.select(bus, select, context.getUser()));
        }
    }

    /** The first value of the select, "" when it has none. */
    public String getSelectData(String select) {
        List<String> list = values.get(select);
        return list == null || list.isEmpty() ? "" : list.get(0);
    }

    /** Every value of the select; null when it was not selected. */
    public StringList getSelectDataList(String select) {
        List<String> list = values.get(select);
        if (list == null) {
            return null;
        }
        StringList copy = new StringList();
        copy.addAll(list);
        return copy;
    }
}
