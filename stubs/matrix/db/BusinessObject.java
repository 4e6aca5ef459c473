/*
 * Stand-in (stubs/) for the PLM server client API's business object: a handle, by id or by type,
 * name, revision and vault, on an object of a MemoryServer.
 */
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Each method that takes a context looks the object up again on the in-memory server, by id or by
 * type, name and revision, and caches what it finds for the getters.
 */
public class BusinessObject {

    private static final Map<Short, String> ACCESS_NAMES = Map.of((short) 22, "fromconnect", (short) 23, "toconnect");

    private final String id;
    private final String type, name, revision;
    private MemoryServer.Bus bus;

    public BusinessObject(String id) {
        this.id = id;
        this.type = this.name = this.revision = null;
    }

    /**
     * This stub ignores the vault argument.
     */
    public BusinessObject(String type, String name, String revision, String vault) {
        this.id = null;
        this.type = type;
        this.name = name;
        this.revision = revision;
    }

    BusinessObject(MemoryServer.Bus bus) {
        this(bus.id);
        this.bus = bus;
    }

    MemoryServer.Bus bus(Context context) throws MatrixException {
        bus = id != null ? context.server.bus(id) : context.server.find(type, name, revision);
        return bus;
    }

    public void open(Context context) throws MatrixException {
        bus(context);
    }

    public void close(Context context) {
        // an open handle holds nothing on the in-memory server
    }

    public String getObjectId() {
        return bus != null ? bus.id : id;
    }

    public String getName() {
        return bus != null ? bus.name : name;
    }

    public String getTypeName() {
        return bus != null ? bus.type : type;
    }

    public String getRevision() {
        return bus != null ? bus.revision : revision;
    }

    public User getOwner(Context context) throws MatrixException {
        return new User(bus(context).owner);
    }

    /** The relationships that leave this object. */
    public RelationshipList getFromRelationship(Context context) throws MatrixException {
        RelationshipList list = new RelationshipList();
        for (MemoryServer.Rel rel : context.server.relationships(bus(context), true, null)) {
            list.add(new Relationship(rel));
        }
        return list;
    }

    public FileList getFiles(Context context) throws MatrixException {
        return getFiles(context, null);
    }

    public FileList getFiles(Context context, String format) throws MatrixException {
        FileList list = new FileList();
        for (MemoryServer.FileEntry file : bus(context).files) {
            if (format == null || file.format.equals(format)) {
                list.add(new File(file.name));
            }
        }
        return list;
    }

    /** Checks in path/fileName under the format; without append it replaces the format's files. */
    public void checkinFile(Context context, boolean unlock, boolean append, String host, String format,
            String fileName, String path) throws MatrixException {
        try {
            byte[] content = Files.readAllBytes(Path.of(path, fileName));
            // This stub ignores unlock and host.
            context.server.checkin(bus(context), format, fileName, null, content, append);
        } catch (IOException e) {
            throw new MatrixException("Cannot check in '" + fileName + "': " + e);
        }
    }

    /** Writes the file of the format to the folder path. */
    public void checkoutFile(Context context, boolean lock, String format, String fileName, String path)
            throws MatrixException {
        // This stub ignores lock, so checking out never locks the object.
        MemoryServer.FileEntry file = context.server.file(bus(context), format, fileName);
        if (file == null) {
            throw new MatrixException("No file '" + fileName + "' in format '" + format + "'");
        }
        try {
            Files.write(Path.of(path, fileName), file.content);
        } catch (IOException e) {
            throw new MatrixException("Cannot check out '" + fileName + "': " + e);
        }
    }

    public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
        MemoryServer.Bus object = bus(context);
        for (Attribute attribute : attributes) {
            object.attributes.put(attribute.getName(), attribute.getValue());
        }
        object.modified = new Date();
    }

    /** Whether the context user holds the access (22: from-connect, 23: to-connect) on this object. */
    public boolean checkAccess(Context context, short access) throws MatrixException {
        java.util.Set<String> held = context.server.access(bus(context), context.getUser());
        // Only codes 22 and 23 have names here. Any other code looks up null, so it passes only
        // for a user who holds "all".
        return held.contains("all") || held.contains(ACCESS_NAMES.get(access));
    }

    /** Moves the object to the next state of its policy. */
    public void promote(Context context) throws MatrixException {
        context.server.promote(bus(context));
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            StringList selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        for (String objectId : ids) {
            list.add(new BusinessObjectWithSelect(context, context.server.bus(objectId), selects));
        }
        return list;
    }
}
