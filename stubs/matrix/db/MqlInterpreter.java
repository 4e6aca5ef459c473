/*
 * Stand-in (stubs/) for the PLM server's command language: runs on a MemoryServer the MQL command
 * forms that the project's code sends, plus the add and checkin forms that seed a server from a
 * script (README, "Seed script").
 */
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import matrix.util.MatrixException;

/**
 * Runs one MQL command against an in-memory MemoryServer by tokenizing it, replacing $1..$n with
 * the arguments, and choosing a handler from the first two words. Keywords are matched by fixed
 * position and exact spelling. Only the command forms handled here run, while the server's real
 * MQL accepts many more commands; any other form throws MatrixException. Each run resets the
 * shared token list and cursor, so one interpreter must not run two commands at once.
 */
class MqlInterpreter {

    private final Context context;
    private final MemoryServer server;
    private List<String> tokens;
    private int pos;

    MqlInterpreter(Context context) {
        this.context = context;
        this.server = context.server;
    }

    /** Splits on blanks; double quotes group words and are dropped. */
    static List<String> tokenize(String text) {
        List<String> list = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                token = token == null ? new StringBuilder() : token;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (token != null) {
                    list.add(token.toString());
                }
                token = null;
            } else {
                token = (token == null ? new StringBuilder() : token).append(c);
            }
        }
        if (token != null) {
            list.add(token.toString());
        }
        return list;
    }

    /**
     * Runs one command; $1..$n in it stand for the arguments. An argument quoted as a whole loses its
     * quotes; the attributes after a connect's target may come as one argument of quoted words.
     */
    String run(String command, List<String> args) throws MatrixException {
        tokens = new ArrayList<>();
        for (String token : tokenize(command)) {
            for (int i = args.size(); i >= 1; i--) {
                String arg = args.get(i - 1);
                if (arg.length() > 1 && arg.startsWith("\"") && arg.indexOf('"', 1) == arg.length() - 1) {
                    arg = arg.substring(1, arg.length() - 1);
                }
                token = token.replace("$" + i, arg);
            }
            tokens.add(token);
        }
        pos = 0;
        String verb = next() + " " + next();
        switch (verb) {
            case "print type": return printType();
            case "print bus": return printBus();
            case "print user": return printAdmin(server.personSites.containsKey(peek()) ? Arrays.asList(server.personSites.get(peek())) : null);
            case "print site": return printAdmin(server.siteLocations.get(peek()));
            case "print store": return printAdmin(server.storeLocations.get(peek()));
            case "temp query": return tempQuery();
            case "connect bus": return connect();
            case "modify bus": case "modify business": return modify();
            case "checkin bus": return checkin();
            default:
                if (verb.startsWith("add ")) {
                    return add(verb.substring(4));
                }
                throw new MatrixException("Unknown command '" + command + "'");
        }
    }

    private String next() throws MatrixException {
        if (pos >= tokens.size()) {
            throw new MatrixException("Command ends too early: " + String.join(" ", tokens));
        }
        return tokens.get(pos++);
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private void expect(String keyword) throws MatrixException {
        String token = next();
        if (!token.equals(keyword)) {
            throw new MatrixException("Expected '" + keyword + "' but found '" + token + "'");
        }
    }

    /** An object given by its id, or by type, name and revision. */
    private MemoryServer.Bus object() throws MatrixException {
        String first = next();
        if (server.objects.containsKey(first)) {
            return server.objects.get(first);
        }
        return server.find(first, next(), next());
    }

    /** The selects up to "dump" and the separator after it ("," when none). */
    private String[] selects() throws MatrixException {
        expect("select");
        List<String> selects = new ArrayList<>();
        while (pos < tokens.size() && !peek().equals("dump")) {
            selects.add(next());
        }
        String separator = ",";
        if (pos < tokens.size()) {
            next();
            separator = pos < tokens.size() ? next() : ",";
        }
        selects.add(separator);
        return selects.toArray(new String[0]);
    }

    private String printSelects(MemoryServer.Bus bus, String[] selects) throws MatrixException {
        String separator = selects[selects.length - 1];
        List<String> values = new ArrayList<>();
        for (int i = 0; i < selects.length - 1; i++) {
            values.add(String.join(separator, server.select(bus, selects[i], context.getUser())));
        }
        return String.join(separator, values);
    }

    private String printType() throws MatrixException {
        String type = next();
        String[] selects = selects();
        if (selects.length != 2 || !selects[0].equals("derivative")) {
            throw new MatrixException("Only 'derivative' is selectable on a type");
        }
        return String.join(selects[1], server.derivatives(type));
    }

    private String printBus() throws MatrixException {
        MemoryServer.Bus bus = object();
        return printSelects(bus, selects());
    }

    private String printAdmin(List<String> values) throws MatrixException {
        String name = next();
        if (values == null) {
            throw new MatrixException("'" + name + "' does not exist");
        }
        String[] selects = selects();
        if (selects.length != 2 || !(selects[0].equals("site") || selects[0].equals("location"))) {
            throw new MatrixException("Only 'site' or 'location' is selectable here");
        }
        return String.join(selects[1], values);
    }

    private String tempQuery() throws MatrixException {
        expect("bus");
        String type = next(), name = next(), revision = next(), vault = "*", owner = "*";
        while (peek().equals("vault") || peek().equals("owner")) {
            if (next().equals("vault")) {
                vault = next();
            } else {
                owner = next();
            }
        }
        String[] selects = selects();
        String separator = selects[selects.length - 1];
        List<String> lines = new ArrayList<>();
        for (MemoryServer.Bus bus : server.query(type, name, revision, vault, owner)) {
            lines.add(String.join(separator, bus.type, bus.name, bus.revision) + separator + printSelects(bus, selects));
        }
        return String.join("\n", lines);
    }

    private String connect() throws MatrixException {
        MemoryServer.Bus from = object();
        expect("relationship");
        String type = next();
        if (peek().equals("preserve")) {
            next();
        }
        expect("to");
        MemoryServer.Bus to = object();
        List<String> rest = tokens.subList(pos, tokens.size());
        if (rest.size() == 1 && rest.get(0).contains("\"")) {
            rest = tokenize(rest.get(0));
        }
        MemoryServer.Rel rel = server.connect(type, from, to);
        for (int i = 0; i + 1 < rest.size(); i += 2) {
            rel.attributes.put(rest.get(i), rest.get(i + 1));
        }
        return rel.id;
    }

    private String modify() throws MatrixException {
        MemoryServer.Bus bus = object();
        String what = next();
        if (what.equals("owner")) {
            bus.owner = next();
        } else if (what.equals("add")) {
            expect("access");
            expect("bus");
            MemoryServer.Grant grant = new MemoryServer.Grant();
            grant.from = object();
            expect("for");
            next();
            expect("as");
            grant.access = Arrays.asList(next().split(","));
            bus.grants.add(grant);
        } else {
            throw new MatrixException("Cannot modify '" + what + "'");
        }
        bus.modified = new Date();
        return "";
    }

    private String checkin() throws MatrixException {
        MemoryServer.Bus bus = object();
        String format = "generic", store = null;
        boolean append = false;
        while (peek().equals("format") || peek().equals("store") || peek().equals("append")) {
            String option = next();
            if (option.equals("append")) {
                append = true;
            } else if (option.equals("format")) {
                format = next();
            } else {
                store = next();
            }
        }
        Path path = Path.of(next());
        try {
            server.checkin(bus, format, path.getFileName().toString(), store, Files.readAllBytes(path), append);
        } catch (IOException e) {
            throw new MatrixException("Cannot read '" + path + "': " + e);
        }
        return "";
    }

    private String add(String kind) throws MatrixException {
        String name = next();
        switch (kind) {
            case "type":
                server.typeParents.put(name, peek().equals("derived") ? tokens.get(pos + 1) : null);
                break;
            case "bus":
                addBus(name);
                break;
            case "person":
                server.personSites.put(name, optional("site", ""));
                break;
            case "site":
                server.siteLocations.put(name, repeated("location"));
                break;
            case "store":
                server.storeLocations.put(name, repeated("location"));
                break;
            case "location":
                server.locationUrls.put(name, optional("url", ""));
                break;
            case "policy":
                server.policyStates.put(name, repeated("state"));
                break;
            case "property":
                expect("on");
                String adminKind = next(), admin = next();
                server.properties.put(adminKind + "|" + admin + "|" + name, optional("value", ""));
                break;
            case "program":
                expect("method");
                String method = next();
                expect("code");
                server.programs.put(name + "|" + method, next());
                break;
            default:
                throw new MatrixException("Cannot add '" + kind + "'");
        }
        return "";
    }

    private String optional(String keyword, String otherwise) throws MatrixException {
        if (peek().equals(keyword)) {
            next();
            return next();
        }
        return otherwise;
    }

    private List<String> repeated(String keyword) throws MatrixException {
        List<String> values = new ArrayList<>();
        while (peek().equals(keyword)) {
            next();
            values.add(next());
        }
        return values;
    }

    /** add bus T N R policy P vault V owner O [current S] [attribute value]... */
    private void addBus(String type) throws MatrixException {
        String name = next(), revision = next();
        expect("policy");
        String policy = next();
        expect("vault");
        String vault = next();
        expect("owner");
        MemoryServer.Bus bus = server.create(type, name, revision, policy, vault, next());
        bus.current = optional("current", bus.current);
        while (pos + 1 < tokens.size()) {
            bus.attributes.put(next(), next());
        }
    }
}
