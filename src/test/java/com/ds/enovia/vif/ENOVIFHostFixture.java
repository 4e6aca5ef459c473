/*
 * Sets up a host over a new server before each test. It seeds from the example's script and then
 * from the tests' extra script, so every test starts from the same data and none sees another's
 * changes. Helpers send request lines through the host, look up object ids, run server commands as
 * creator and wrap server contexts for the utility calls.
 */
package com.ds.enovia.vif;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFLogger;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.vif.example.ENOVIFExampleHost;
import com.ds.enovia.vif.services.ENOVIFContext;
import com.ds.enovia.vif.util.ENOVIFUtil;

import java.nio.file.Path;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A server seeded from the example's script (and the tests' extra data), and the example's host over it. */
abstract class ENOVIFHostFixture {

    @TempDir
    Path temp;
    ENOVIFExampleHost host;

    @BeforeEach
    void seedServer() throws Exception {
        host = new ENOVIFExampleHost(temp);
        // The extra script runs second, so it can build on objects the example script made.
        host.seed(Path.of("example/seed.mql"));
        host.seed(Path.of("src/test/resources/extra.mql"));
    }

    Object run(String request) throws Exception {
        return host.execute(request);
    }

    String text(String request) throws Exception {
        return ENOVIFExampleHost.print(run(request));
    }

    String errorCode(String request) {
        return assertThrows(ENOCIFException.class, () -> run(request)).getErrorCode();
    }

    /** The id of the object given as "type|name|revision". */
    String id(String object) throws Exception {
        // Braces make the text a placeholder for resolve. Anything other than three '|'-separated
        // parts comes back unchanged, braces included.
        return host.resolve("{" + object + "}");
    }

    String mql(String command, String... args) throws Exception {
        MQLCommand mql = new MQLCommand();
        // The server's error text becomes the failure message.
        assertTrue(mql.executeCommand(host.context("creator"), command, args), mql.getError());
        return mql.getResult();
    }

    void setConfig(String attribute, String value) throws Exception {
        // Written as creator on the global config object; each later execute reloads the config,
        // so later requests see the new value.
        ENOVIFUtil.setAttributeValuesOnBusType(host.context("creator"),
                new BusinessObject(id("C3DConfigAutoVue|C3DInteg-GlobalConfig|1")), Map.of(attribute, value));
    }

    IENOCIFContext serviceContext(String user) {
        return serviceContext(host.context(user));
    }

    IENOCIFContext serviceContext(matrix.db.Context serverContext) {
        // Each call builds a new service context that logs to standard error.
        IENOCIFContext context = new ENOVIFContext();
        context.setENOVIAContext(serverContext);
        context.setLogger(new ENOCIFLogger(System.err, 0));
        return context;
    }
}
