/*
 * Stand-in (stubs/) for the PLM server's web framework: hands out the server context that the host
 * keeps in the HTTP session.
 */
package com.matrixone.servlet;

import javax.servlet.http.HttpSession;

import matrix.db.Context;

public class Framework {

    /** The session attribute under which the host keeps the server context. */
    public static final String CONTEXT_ATTRIBUTE = "matrix.context";

    public static Context getFrameContext(HttpSession session) {
        Context context = (Context) session.getAttribute(CONTEXT_ATTRIBUTE);
        if (context == null) {
            throw new IllegalStateException("The session holds no server context");
        }
        return context;
    }
}
