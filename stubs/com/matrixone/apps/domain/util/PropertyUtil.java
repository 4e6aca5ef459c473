/*
 * Stand-in (stubs/) for the PLM server's application framework property lookups: admin properties
 * (such as a role's SOLUTION or a policy's symbolic state names) and symbolic schema names.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

    /** The value of a property on an admin object, "" when it has none. */
    public static String getAdminProperty(Context context, String kind, String admin, String property)
            throws FrameworkException {
        return context.getServer().property(kind, admin, property);
    }

    /** The value of a property on a schema object, such as the state a policy names "state_Review". */
    @Deprecated
    public static String getSchemaProperty(Context context, String kind, String admin, String property) {
        return context.getServer().property(kind, admin, property);
    }

    /**
     * The actual name of a symbolic schema name such as "type_Part": the admin object of that kind
     * (the text before the first '_') that carries the symbolic name as a property; "" when none.
     */
    public static String getSchemaProperty(Context context, String symbolicName) {
        int underscore = symbolicName.indexOf('_');
        String name = underscore < 0 ? null
                : context.getServer().adminWithProperty(symbolicName.substring(0, underscore), symbolicName);
        return name == null ? "" : name;
    }
}
