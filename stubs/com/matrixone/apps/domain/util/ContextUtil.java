/*
 * Stand-in (stubs/) for the PLM server's application framework context helper: switches the user of
 * a context and back, and brackets transactions.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

    public static void pushContext(Context context, String user, String password, String vault)
            throws FrameworkException {
        context.pushUser(user);
    }

    public static void popContext(Context context) throws FrameworkException {
        context.popUser();
    }

    /** The in-memory server applies each change at once, so a transaction holds nothing back. */
    public static void startTransaction(Context context, boolean update) throws FrameworkException {
    }

    public static void commitTransaction(Context context) throws FrameworkException {
    }

    public static void abortTransaction(Context context) throws FrameworkException {
    }
}
