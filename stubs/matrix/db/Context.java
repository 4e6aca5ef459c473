/*
 * Stand-in (stubs/) for the PLM server client API's session context: the user, role and vault that
 * a connection to a MemoryServer works as. ContextUtil.pushContext switches the user for a while.
 */
package matrix.db;

import com.matrixone.jdl.bosInterface;

import java.util.ArrayDeque;
import java.util.Deque;

public class Context {

    final MemoryServer server;
    private String user;
    private final String role;
    private final String vault;
    private final Deque<String> pushedUsers = new ArrayDeque<>();
    private final String session = "session-" + System.identityHashCode(this);

    /**
     * @param role the role in the form "ctx::Role.Organization.CollaborativeSpace"
     */
    public Context(MemoryServer server, String user, String role, String vault) {
        this.server = server;
        this.user = user;
        this.role = role;
        this.vault = vault;
    }

    /** The in-memory server this context works on. */
    public MemoryServer getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public String getVault() {
        return vault;
    }

    public String getSession() {
        return session;
    }

    public bosInterface getInterface() {
        return new bosInterface(server);
    }

    /** Used by ContextUtil: works as another user until popUser. */
    public void pushUser(String other) {
        pushedUsers.push(user);
        user = other;
    }

    public void popUser() {
        user = pushedUsers.pop();
    }
}
