/*
 * Stand-in (stubs/) for the integration framework's utilities over the PLM server stand-in.
 */
package com.ds.enovia.cif.intrf;

import com.ds.enovia.cif.error.ENOCIFException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Arrays;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOCIFUtil {

    /** The code of the framework's own failures. */
    public static final String FRAMEWORK_ERROR = "CIF00100";

    /** The server's name for a symbolic name such as "type_C3DViewable". */
    public static String getActualNameForAEFData(IENOCIFContext context, String symbolicName) throws ENOCIFException {
        String name = PropertyUtil.getSchemaProperty(context.getENOVIAContext(), symbolicName);
        if (name.isEmpty()) {
            throw new ENOCIFException(FRAMEWORK_ERROR, "Symbolic name '" + symbolicName + "' is not registered");
        }
        return name;
    }

    /** "true|" and the command's result, or "false|" and its error. */
    public static String executeMQL(IENOCIFContext context, String command, String[] args) {
        MQLCommand mql = new MQLCommand();
        try {
            return mql.executeCommand(context.getENOVIAContext(), command, args) ? "true|" + mql.getResult()
                    : "false|" + mql.getError();
        } catch (MatrixException e) {
            return "false|" + e.getMessage();
        }
    }

    /** The command's result; its error as an ENOCIFException. */
    public static String executeMQLOrFail(IENOCIFContext context, String command, String... args) throws ENOCIFException {
        String result = executeMQL(context, command, args);
        if (!result.startsWith("true|")) {
            throw new ENOCIFException(FRAMEWORK_ERROR, result.substring("false|".length()));
        }
        return result.substring("true|".length());
    }

    /** [the id of the major object's active version, its revision]. */
    public static StringList expandToMinor(IENOCIFContext context, String majorId) throws ENOCIFException {
        String relationship = getActualNameForAEFData(context, "relationship_ActiveVersion");
        StringList selects = new StringList();
        selects.addAll(Arrays.asList("from[" + relationship + "].to.id", "from[" + relationship + "].to.revision"));
        try {
            BusinessObjectWithSelect values = BusinessObject.getSelectBusinessObjectData(context.getENOVIAContext(),
                    new String[] { majorId }, selects).get(0);
            StringList idAndRevision = new StringList();
            for (String select : selects) {
                idAndRevision.add(values.getSelectData(select));
            }
            if (idAndRevision.get(0).isEmpty()) {
                throw new ENOCIFException(FRAMEWORK_ERROR, "'" + majorId + "' has no active version");
            }
            return idAndRevision;
        } catch (MatrixException e) {
            throw new ENOCIFException(FRAMEWORK_ERROR, e.getMessage());
        }
    }

    /** The global config object of that name; null when there is none. */
    public static BusinessObject getGCOObjectFromName(IENOCIFContext context, String name) throws ENOCIFException {
        String type = getActualNameForAEFData(context, "type_MCADInteg-GlobalConfig");
        String found = executeMQL(context, "temp query bus $1 $2 $3 select $4 dump $5", new String[] { type, name, "*", "id", "|" });
        if (!found.startsWith("true|") || found.length() == "true|".length()) {
            return null;
        }
        String line = found.substring("true|".length()).split("\n")[0];
        return new BusinessObject(line.substring(line.lastIndexOf('|') + 1));
    }

    /** Runs a method of a program that the server holds: its code is a command, $1..$n the arguments. */
    public String executeJPO(IENOCIFContext context, String program, String method, String[] args) throws ENOCIFException {
        String code = context.getENOVIAContext().getServer().program(program, method);
        if (code == null) {
            throw new ENOCIFException(FRAMEWORK_ERROR, "No program '" + program + "' with method '" + method + "'");
        }
        return executeMQLOrFail(context, code, args);
    }
}
