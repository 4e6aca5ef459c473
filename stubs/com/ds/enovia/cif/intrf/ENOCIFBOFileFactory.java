/*
 * Stand-in (stubs/) for the integration framework's file transfer: hands out checkout tickets and
 * checks files out by ticket alone, as the file collaboration server does.
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.error.ENOCIFException;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MemoryServer;
import matrix.util.MatrixException;

public class ENOCIFBOFileFactory {

    /** What a ticket stands for: {object id, format, file name}, and the server context it was issued in. */
    private static final Map<String, Object[]> TICKETS = new ConcurrentHashMap<>();

    public static IENOCIFBOFile getInstance() {
        return new IENOCIFBOFile() {

            @Override
            public List<String> getCheckoutTicket(IENOCIFContext context, ENOCIFOID oid, String fileName, String format,
                    String serverURL) {
                String store = ENOCIFUtil.executeMQL(context, "print bus $1 select $2 dump",
                        new String[] { oid.get_boID(), "format[" + format + "].file[" + fileName + "].store" });
                if (!store.startsWith("true|") || store.equals("true|")) {
                    return null;
                }
                MemoryServer server = context.getENOVIAContext().getServer();
                String fcsURL = server.locationUrl(server.storeLocation(store.substring("true|".length())));
                String ticket = UUID.randomUUID().toString();
                TICKETS.put(ticket, new Object[] { oid.get_boID(), format, fileName, context.getENOVIAContext() });
                return List.of(fcsURL == null || fcsURL.isEmpty() ? serverURL : fcsURL, ticket);
            }

            @Override
            public void checkoutNew(IENOCIFContext context, List<String> ticket, String unused, String serverURL,
                    String directory) throws ENOCIFException {
                Object[] checkout = ticket.size() < 2 ? null : TICKETS.remove(ticket.get(1));
                if (checkout == null) {
                    throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, "The checkout ticket is not valid");
                }
                try {
                    new BusinessObject((String) checkout[0]).checkoutFile((Context) checkout[3], false,
                            (String) checkout[1], (String) checkout[2], directory);
                } catch (MatrixException e) {
                    throw new ENOCIFException(ENOCIFUtil.FRAMEWORK_ERROR, e.getMessage());
                }
            }
        };
    }
}
