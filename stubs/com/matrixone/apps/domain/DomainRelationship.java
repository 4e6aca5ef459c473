/*
 * Stand-in (stubs/) for the PLM server's application framework relationship.
 */
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Removes the connection from the shared in-memory server and rethrows its errors as
 * FrameworkException.
 */
public class DomainRelationship {

    public static void disconnect(Context context, String relationshipId) throws FrameworkException {
        try {
            context.getServer().disconnect(relationshipId);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
