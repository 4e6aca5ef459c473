/*
 * Stand-in (stubs/) for the PLM server behind the client API. It is not the real server: it keeps
 * in memory the types, business objects (attributes, files per format, granted access),
 * relationships, persons, sites, stores, locations, policies, admin properties and programs that a
 * seed script creates, and answers the client API and the MQL commands (MqlInterpreter) from them.
 * Every Context made on one instance sees the same data.
 */
package matrix.db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

public class MemoryServer {

    /** The user that pushContext switches to for system work; it holds every access. */
    static final String SUPER_USER = "User Agent";

    static final class FileEntry {
        String format, name, store;
        byte[] content;
        Date modified = new Date();
    }

    static final class Grant {
        Bus from;
        List<String> access;
    }

    static final class Bus {
        String id, type, name, revision, policy = "", vault = "", owner = "", current = "";
        Date originated = new Date(), modified = originated;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<FileEntry> files = new ArrayList<>();
        final List<Grant> grants = new ArrayList<>();
    }

    static final class Rel {
        String id, type;
        Bus from, to;
        final Map<String, String> attributes = new LinkedHashMap<>();
    }

    final Map<String, String> typeParents = new LinkedHashMap<>();
    final Map<String, Bus> objects = new LinkedHashMap<>();
    final Map<String, Rel> relationships = new LinkedHashMap<>();
    final Map<String, String> personSites = new LinkedHashMap<>();
    final Map<String, List<String>> siteLocations = new LinkedHashMap<>();
    final Map<String, List<String>> storeLocations = new LinkedHashMap<>();
    final Map<String, String> locationUrls = new LinkedHashMap<>();
    final Map<String, List<String>> policyStates = new LinkedHashMap<>();
    /** Admin properties, keyed "kind|admin|property". */
    final Map<String, String> properties = new LinkedHashMap<>();
    /** Program code, keyed "program|method". */
    final Map<String, String> programs = new LinkedHashMap<>();
    private int nextId = 1;

    static String formatDate(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US).format(date);
    }

    Bus bus(String id) throws MatrixException {
        Bus bus = id == null ? null : objects.get(id);
        if (bus == null) {
            throw new MatrixException("Business object '" + id + "' does not exist");
        }
        return bus;
    }

    Bus find(String type, String name, String revision) throws MatrixException {
        Bus bus = lookup(type, name, revision);
        if (bus == null) {
            throw new MatrixException("Business object '" + type + " " + name + " " + revision + "' does not exist");
        }
        return bus;
    }

    private Bus lookup(String type, String name, String revision) {
        for (Bus bus : objects.values()) {
            if (bus.type.equals(type) && bus.name.equals(name) && bus.revision.equals(revision)) {
                return bus;
            }
        }
        return null;
    }

    Rel relationship(String id) throws MatrixException {
        Rel rel = id == null ? null : relationships.get(id);
        if (rel == null) {
            throw new MatrixException("Connection '" + id + "' does not exist");
        }
        return rel;
    }

    Bus create(String type, String name, String revision, String policy, String vault, String owner)
            throws MatrixException {
        if (!typeParents.containsKey(type)) {
            throw new MatrixException("Type '" + type + "' does not exist");
        }
        if (lookup(type, name, revision) != null) {
            throw new MatrixException("Business object '" + type + " " + name + " " + revision + "' not unique");
        }
        Bus bus = new Bus();
        bus.id = "1000." + nextId++;
        bus.type = type;
        bus.name = name;
        bus.revision = revision;
        bus.policy = policy;
        bus.vault = vault;
        bus.owner = owner;
        List<String> states = policyStates.get(policy);
        bus.current = states == null || states.isEmpty() ? "" : states.get(0);
        objects.put(bus.id, bus);
        return bus;
    }

    Rel connect(String type, Bus from, Bus to) {
        Rel rel = new Rel();
        rel.id = "2000." + nextId++;
        rel.type = type;
        rel.from = from;
        rel.to = to;
        relationships.put(rel.id, rel);
        return rel;
    }

    void delete(Bus bus) {
        relationships.values().removeIf(rel -> rel.from == bus || rel.to == bus);
        objects.remove(bus.id);
    }

    /** The relationships on one side of the object, in the order they were made; a null type takes all. */
    List<Rel> relationships(Bus bus, boolean fromSide, String type) {
        List<Rel> list = new ArrayList<>();
        for (Rel rel : relationships.values()) {
            if ((fromSide ? rel.from : rel.to) == bus && (type == null || rel.type.equals(type))) {
                list.add(rel);
            }
        }
        return list;
    }

    boolean isKindOf(String type, String ancestor) {
        for (String t = type; t != null; t = typeParents.get(t)) {
            if (t.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** Every type below the given one, at any depth. */
    List<String> derivatives(String type) throws MatrixException {
        if (!typeParents.containsKey(type)) {
            throw new MatrixException("Type '" + type + "' does not exist");
        }
        List<String> list = new ArrayList<>();
        for (String t : typeParents.keySet()) {
            if (!t.equals(type) && isKindOf(t, type)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Objects of the type (or a type below it) whose name and revision match; '*' matches any text. */
    List<Bus> query(String type, String name, String revision, String vault, String owner) {
        List<Bus> list = new ArrayList<>();
        for (Bus bus : objects.values()) {
            boolean typeMatches = false;
            for (String t = bus.type; t != null && !typeMatches; t = typeParents.get(t)) {
                typeMatches = matches(type, t);
            }
            if (typeMatches && matches(name, bus.name) && matches(revision, bus.revision)
                    && matches(vault, bus.vault) && matches(owner, bus.owner)) {
                list.add(bus);
            }
        }
        return list;
    }

    static boolean matches(String pattern, String value) {
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
        }
        return value.matches(regex.toString());
    }

    public String property(String kind, String admin, String name) {
        String value = properties.get(kind + "|" + admin + "|" + name);
        return value == null ? "" : value;
    }

    /** The name of the admin object of this kind that carries the named property (a symbolic name). */
    public String adminWithProperty(String kind, String name) {
        for (String key : properties.keySet()) {
            String[] parts = key.split("\\|", 3);
            if (parts[0].equals(kind) && parts[2].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }

    /** The access a user holds on an object: all for its owner, plus what it inherits from granting objects. */
    Set<String> access(Bus bus, String user) {
        return access(bus, user, new HashSet<>());
    }

    /** seen: the objects on the way here, so that a circle of grants ends. */
    private Set<String> access(Bus bus, String user, Set<Bus> seen) {
        Set<String> access = new LinkedHashSet<>();
        if (!seen.add(bus)) {
            return access;
        }
        if (user.equals(bus.owner) || SUPER_USER.equals(user)) {
            access.add("all");
        }
        for (Grant grant : bus.grants) {
            if (!access(grant.from, user, seen).isEmpty()) {
                access.addAll(grant.access);
            }
        }
        seen.remove(bus);
        return access;
    }

    void promote(Bus bus) throws MatrixException {
        List<String> states = policyStates.get(bus.policy);
        int index = states == null ? -1 : states.indexOf(bus.current);
        if (index < 0 || index == states.size() - 1) {
            throw new MatrixException("Cannot promote '" + bus.name + "' from state '" + bus.current + "'");
        }
        bus.current = states.get(index + 1);
        bus.modified = new Date();
    }

    /** Where a store keeps its files: its first location, or null when it has none. */
    public String storeLocation(String store) {
        List<String> locations = storeLocations.get(store);
        return locations == null || locations.isEmpty() ? null : locations.get(0);
    }

    /** The code of a program's method; null when the program has no such method. */
    public String program(String name, String method) {
        return programs.get(name + "|" + method);
    }

    /** The FCS URL of a location; null when it has none or does not exist. */
    public String locationUrl(String location) {
        return location == null ? null : locationUrls.get(location);
    }

    public void deleteObject(String id) throws MatrixException {
        delete(bus(id));
    }

    public void disconnect(String relationshipId) throws MatrixException {
        relationships.remove(relationship(relationshipId).id);
    }

    /**
     * The objects one step away: {relationship id, relationship type, object id} for each
     * relationship whose type is in the pattern (names joined by commas, '*' for all) and whose far
     * end is of a type in the type pattern (or below it). towardsTo follows relationships that leave
     * the object, towardsFrom those that reach it.
     */
    public List<String[]> related(String id, String relPattern, String typePattern, boolean towardsTo,
            boolean towardsFrom) throws MatrixException {
        Bus bus = bus(id);
        List<String[]> list = new ArrayList<>();
        for (Rel rel : relationships.values()) {
            Bus end = rel.from == bus && towardsTo ? rel.to : rel.to == bus && towardsFrom ? rel.from : null;
            if (end != null && inPattern(relPattern, rel.type, false) && inPattern(typePattern, end.type, true)) {
                list.add(new String[] { rel.id, rel.type, end.id });
            }
        }
        return list;
    }

    private boolean inPattern(String pattern, String name, boolean withParents) {
        for (String part : pattern.split(",")) {
            if (part.trim().equals("*") || (withParents ? isKindOf(name, part.trim()) : name.equals(part.trim()))) {
                return true;
            }
        }
        return false;
    }

    FileEntry file(Bus bus, String format, String name) {
        for (FileEntry file : bus.files) {
            if (file.format.equals(format) && file.name.equals(name)) {
                return file;
            }
        }
        return null;
    }

    /** Stores a file, replacing the format's files unless appending; its store is the first store defined. */
    void checkin(Bus bus, String format, String name, String store, byte[] content, boolean append) {
        if (!append) {
            bus.files.removeIf(file -> file.format.equals(format));
        }
        FileEntry file = new FileEntry();
        file.format = format;
        file.name = name;
        file.store = store != null ? store : storeLocations.isEmpty() ? "" : storeLocations.keySet().iterator().next();
        file.content = content;
        bus.files.add(file);
        bus.modified = file.modified;
    }

    /**
     * The values of one select on an object: basics, attribute (the names), attribute[X](.value),
     * format, format.file.* (a value a file; one empty value when the object has no file),
     * format[F].file[N].*, revisions.id (the objects of the same type, name and policy, oldest
     * first), current.access, from[R].id / to[R].id and .attribute[X] (of the relationships), and from[R].to.* /
     * to[R].from.* over the connected objects, where R may be left out and the far end may carry
     * a [type] filter.
     */
    List<String> select(Bus bus, String select, String user) throws MatrixException {
        List<String> values = new ArrayList<>();
        java.util.regex.Matcher m;
        if ((m = java.util.regex.Pattern.compile("(from|to)(?:\\[([^\\]]*)\\])?\\.(to|from)(?:\\[([^\\]]*)\\])?\\.(.+)").matcher(select)).matches()
                && !m.group(1).equals(m.group(3))) {
            for (Rel rel : relationships(bus, m.group(1).equals("from"), m.group(2))) {
                Bus end = m.group(3).equals("to") ? rel.to : rel.from;
                if (m.group(4) == null || isKindOf(end.type, m.group(4))) {
                    values.addAll(select(end, m.group(5), user));
                }
            }
        } else if ((m = java.util.regex.Pattern.compile("(from|to)(?:\\[([^\\]]*)\\])?\\.(id|attribute\\[(.+)\\])").matcher(select)).matches()) {
            for (Rel rel : relationships(bus, m.group(1).equals("from"), m.group(2))) {
                values.add(m.group(4) == null ? rel.id : rel.attributes.getOrDefault(m.group(4), ""));
            }
        } else if ((m = java.util.regex.Pattern.compile("attribute\\[(.+?)\\](\\.value)?").matcher(select)).matches()) {
            String value = bus.attributes.get(m.group(1));
            values.add(value == null ? "" : value);
        } else if ((m = java.util.regex.Pattern.compile("format\\[(.+?)\\]\\.file\\[(.+?)\\]\\.(\\w+)").matcher(select)).matches()) {
            FileEntry file = file(bus, m.group(1), m.group(2));
            if (file != null) {
                values.add(fileValue(file, m.group(3)));
            }
        } else if (select.startsWith("format.file.")) {
            for (FileEntry file : bus.files) {
                values.add(fileValue(file, select.substring("format.file.".length())));
            }
            if (bus.files.isEmpty()) {
                values.add("");
            }
        } else if (select.equals("attribute")) {
            values.addAll(bus.attributes.keySet());
        } else if (select.equals("format")) {
            for (FileEntry file : bus.files) {
                if (!values.contains(file.format)) {
                    values.add(file.format);
                }
            }
        } else if (select.equals("revisions.id")) {
            for (Bus other : objects.values()) {
                if (other.type.equals(bus.type) && other.name.equals(bus.name) && other.policy.equals(bus.policy)) {
                    values.add(other.id);
                }
            }
        } else if (select.equals("current.access")) {
            values.add(String.join(",", access(bus, user)));
        } else {
            values.add(basic(bus, select));
        }
        return values;
    }

    private static String fileValue(FileEntry file, String field) throws MatrixException {
        switch (field) {
            case "name": return file.name;
            case "format": return file.format;
            case "size": return String.valueOf(file.content.length);
            case "modified": return formatDate(file.modified);
            case "store": return file.store;
            default: throw new MatrixException("Unknown file select '" + field + "'");
        }
    }

    private static String basic(Bus bus, String select) throws MatrixException {
        switch (select) {
            case "id": return bus.id;
            case "type": return bus.type;
            case "name": return bus.name;
            case "revision": return bus.revision;
            case "owner": return bus.owner;
            case "current": return bus.current;
            case "policy": return bus.policy;
            case "vault": return bus.vault;
            case "originated": return formatDate(bus.originated);
            case "modified": return formatDate(bus.modified);
            default: throw new MatrixException("Unknown select '" + select + "'");
        }
    }
}
