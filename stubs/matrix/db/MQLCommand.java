/*
 * Stand-in (stubs/) for the PLM server client API's command runner: hands the command to the
 * MemoryServer's MqlInterpreter and keeps its result or error.
 */
package matrix.db;

import java.util.Arrays;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class MQLCommand {

    private String result = "";
    private String error = "";

    public boolean executeCommand(Context context, String command, String[] args) throws MatrixException {
        return execute(context, command, Arrays.asList(args));
    }

    public boolean executeCommand(Context context, String command, StringList args) throws MatrixException {
        return execute(context, command, args);
    }

    private boolean execute(Context context, String command, List<String> args) {
        try {
            result = new MqlInterpreter(context).run(command, args);
            error = "";
            return true;
        } catch (MatrixException e) {
            result = "";
            error = e.getMessage();
            return false;
        }
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
