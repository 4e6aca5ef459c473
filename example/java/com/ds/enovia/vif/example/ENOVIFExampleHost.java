/*
 * Runs the connector's services from the command line without a servlet container. main seeds a
 * new server from a script of commands, then turns each request-list line into a mock HTTP request
 * with its session attributes and passes it to ENOVIFServiceManager.executeService, printing the
 * response or the error. Server contexts are cached per user name and used by seeding, placeholder
 * lookup and requests alike, so the seed must run before any request names a seeded object.
 * resolve fills {type|name|revision} from the server and {ticket} from the last redirect that
 * execute recorded, so the order of request lines matters for {ticket}. print flattens any
 * response shape into indented text.
 */
package com.ds.enovia.vif.example;

import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.arguments.DMSArgument;
import com.cimmetry.vuelink.query.DMSQuery;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFLogger;
import com.ds.enovia.cif.intrf.ENOCIFResourceBundle;
import com.ds.enovia.cif.intrf.ENOCIFSessionData;
import com.ds.enovia.vif.services.ENOVIFServiceDocAttrs;
import com.ds.enovia.vif.services.ENOVIFServiceManager;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.handlers.ENOVIFConfigObjectLoader;
import com.matrixone.servlet.Framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.MemoryServer;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * The host's part, as the connector servlet does it: seeds the PLM server stand-in from a script,
 * builds each request of a request list the way the servlet would and runs it through
 * ENOVIFServiceManager.executeService, printing each response. The README gives both file forms.
 */
public class ENOVIFExampleHost {

    public static final String SERVER_URL = "http://localhost:8080/plm";
    public static final String ROLE = "ctx::Designer.Company.Standard";
    public static final String VAULT = "eService Production";
    /**
     * A token is a run of characters other than whitespace, '"' and '{', where a quoted part or a
     * {...} part may hold spaces. So prop.CSI_Type="CAD Drawing" and {CAD Part|bracket|A} each
     * stay one token. The quotes are stripped later.
     */
    private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"{]|\"[^\"]*\"|\\{[^}]*\\})+");
    /**
     * Matches only three non-empty parts split by '|' inside braces, none holding '|', '{' or '}'.
     * {ticket} never matches here, and a two-part {a|b} is left as written.
     */
    private static final Pattern OBJECT = Pattern.compile("\\{([^|{}]+)\\|([^|{}]+)\\|([^|{}]+)\\}");

    private final MemoryServer server = new MemoryServer();
    /**
     * Keyed by user name; each later call with a name gets back the same Context, and all of them
     * sit on the one server above.
     */
    private final Map<String, Context> contexts = new HashMap<>();
    private final Path tempDirectory;
    /**
     * Ticket of the last CSI_Redirect response. Until one arrives, a {ticket} in a value is simply
     * removed.
     */
    private String lastTicket = "";

    /**
     * The directory becomes each request's temporary folder in its session data; the host neither
     * creates nor deletes it.
     */
    public ENOVIFExampleHost(Path tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    /**
     * Exit code 2 on a wrong argument count. A request that throws ENOCIFException or
     * RuntimeException is printed and the loop goes on. A MatrixException, from seeding or from
     * resolve, ends the run.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ENOVIFExampleHost <seed script> <request list>");
            System.exit(2);
        }
        ENOVIFExampleHost host = new ENOVIFExampleHost(Files.createTempDirectory("vif-example"));
        host.seed(Path.of(args[0]));
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            // Blank lines and lines whose first non-space character is '#' are skipped without
            // being echoed.
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                System.out.println(print(host.execute(line)));
            } catch (ENOCIFException e) {
                System.out.println("error " + e.getErrorCode() + ": " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("error " + e);
            }
            System.out.println();
        }
    }

    /** The server context of a user, made on first use. */
    public Context context(String user) {
        // Every context gets the same ROLE and VAULT; only the user name differs.
        return contexts.computeIfAbsent(user, name -> new Context(server, name, ROLE, VAULT));
    }

    /** Runs each command of the script as "creator"; a line ending in '\' goes on in the next line. */
    public void seed(Path script) throws IOException, MatrixException {
        // command collects continued lines and is reset after each complete command, including
        // blank and comment ones.
        String command = "";
        int number = 0;
        for (String line : Files.readAllLines(script)) {
            number++;
            command += line;
            // The trailing backslash becomes a newline, so the joined command keeps its line
            // break. For example, 'add bus A \' followed by 'B' joins to 'add bus A ' + newline +
            // 'B'.
            if (command.endsWith("\\")) {
                command = command.substring(0, command.length() - 1) + "\n";
                continue;
            }
            // This test runs on the joined text, so only a '#' that starts the first line of a
            // command makes it a comment.
            if (!command.isBlank() && !command.trim().startsWith("#")) {
                MQLCommand mql = new MQLCommand();
                // A failing command stops the seed; the commands before it have already run.
                // number is the line where the command ended, which for a continued command is its
                // last line.
                if (!mql.executeCommand(context("creator"), command.trim(), new String[0])) {
                    throw new MatrixException(script + ":" + number + ": " + mql.getError());
                }
            }
            command = "";
        }
    }

    /**
     * Builds the request of one request-list line and runs it. Its first word is the service;
     * then key=value pairs: id, file, format (document attributes), doc and url (query), prop.NAME
     * (query properties), arg.NAME (argument properties, in order), upload and uploadType (the
     * uploaded file), param (service parameters, repeatable), markupId, redirected, user.
     * {type|name|revision} in a value stands for that object's id, {ticket} for the ticket text of
     * the last redirect.
     */
    public Object execute(String line) throws ENOCIFException, MatrixException {
        List<String> tokens = new ArrayList<>();
        Matcher token = TOKEN.matcher(line.trim());
        while (token.find()) {
            // Quotes are removed after tokenizing, so "CAD Drawing" becomes CAD Drawing, while
            // braces stay in place for resolve.
            tokens.add(token.group().replace("\"", ""));
        }
        Map<String, String> fields = new HashMap<>();
        List<Property> queryProperties = new ArrayList<>();
        List<Property> argProperties = new ArrayList<>();
        List<String> params = new ArrayList<>();
        // Each token after the service name is split at its first '=', so param=a=b gives key
        // param and value a=b. A token without '=' makes substring(0, -1) throw
        // StringIndexOutOfBoundsException, which main prints as an error.
        for (String pair : tokens.subList(1, tokens.size())) {
            int equals = pair.indexOf('=');
            String key = pair.substring(0, equals);
            String value = resolve(pair.substring(equals + 1));
            // prop., arg. and param entries go into lists, so repeats are all kept in order. Any
            // other key goes into the map, where a repeated key keeps its last value.
            if (key.startsWith("prop.")) {
                queryProperties.add(new Property(key.substring(5), value));
            } else if (key.startsWith("arg.")) {
                argProperties.add(new Property(key.substring(4), value));
            } else if (key.equals("param")) {
                params.add(value);
            } else {
                fields.put(key, value);
            }
        }
        // The user defaults to designer, and the session carries that user's cached context under
        // the attribute the framework reads.
        String user = fields.getOrDefault("user", "designer");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(Framework.CONTEXT_ATTRIBUTE, context(user));
        StringList specialCharacters = new StringList();
        specialCharacters.addAll(Arrays.asList("~", "|", "*", "?", "<", ">", "#", "%"));
        // Session data is rebuilt for each request. Boolean.parseBoolean makes redirected true
        // only for the text "true" in any case, so a missing field gives false.
        ENOCIFSessionData sessionData = new ENOCIFSessionData(new ENOCIFLogger(System.err, 0),
                new ENOCIFResourceBundle("ENOVIFStrings"), SERVER_URL, tempDirectory.toString(), user,
                "normal", specialCharacters, Boolean.parseBoolean(fields.get("redirected")));
        session.setAttribute("C3DSessionData", sessionData);
        if (fields.containsKey("markupId")) {
            session.setAttribute("markupId", fields.get("markupId"));
        }
        MockHttpServletRequest httpRequest = new MockHttpServletRequest("POST", "/plm/servlet/C3DControllerServlet");
        httpRequest.setSession(session);
        // The loader gets the request only after the session is attached and filled; its result is
        // stored on that same session under C3DConfigObject.
        session.setAttribute("C3DConfigObject", new ENOVIFConfigObjectLoader().execute(httpRequest));

        // Without upload the service gets an empty array, not null. The uploaded file's content
        // type defaults to application/octet-stream.
        DMSArgument[] uploads = new DMSArgument[0];
        if (fields.containsKey("upload")) {
            uploads = new DMSArgument[] { new DMSArgument("file", new File(fields.get("upload")),
                    fields.getOrDefault("uploadType", "application/octet-stream")) };
        }
        // id feeds both the document attributes and, when doc is absent, the query's document. For
        // example, 'download id=X' queries X, while 'markup doc=Y' leaves the attributes' id
        // empty.
        String id = fields.getOrDefault("id", "");
        // Every query property is nested under one CSI_Query property; argument properties go in
        // flat, in the order given.
        DMSQuery query = new DMSQuery(fields.getOrDefault("doc", id), fields.getOrDefault("url", ""),
                new Property[] { new Property("CSI_Query", queryProperties.toArray(new Property[0])) },
                argProperties.toArray(new Property[0]));
        ENOVIFServiceRequest request = new ENOVIFServiceRequest(sessionData, tokens.get(0),
                new ENOVIFServiceDocAttrs(id, fields.getOrDefault("file", ""), fields.getOrDefault("format", "")),
                httpRequest, uploads, query, params.toArray(new String[0]));
        Object response = new ENOVIFServiceManager().executeService(request).getResponseObject();
        // Only a CSI_Redirect response updates the ticket; any other response leaves the last one
        // unchanged.
        if (response instanceof Property && "CSI_Redirect".equals(((Property) response).getName())) {
            lastTicket = ((Property) response).getSinglePropertyValue("CSI_Ticket");
        }
        return response;
    }

    /** The value with each {type|name|revision} replaced by that object's id and {ticket} by the last ticket. */
    public String resolve(String value) throws MatrixException {
        // {ticket} is replaced first. Each object placeholder is then opened as creator, so the
        // lookup does not depend on the user the request names.
        Matcher object = OBJECT.matcher(value.replace("{ticket}", lastTicket));
        StringBuffer resolved = new StringBuffer();
        while (object.find()) {
            BusinessObject bus = new BusinessObject(object.group(1), object.group(2), object.group(3), VAULT);
            bus.open(context("creator"));
            // quoteReplacement keeps any '$' or '\' in an id literal instead of reading it as a
            // group reference.
            object.appendReplacement(resolved, Matcher.quoteReplacement(bus.getObjectId()));
        }
        return object.appendTail(resolved).toString();
    }

    /** A response as text: property trees indented, lists and maps an entry a line, a stream as its content. */
    public static String print(Object response) {
        StringBuilder text = new StringBuilder();
        print(response, "", text);
        // stripTrailing drops the newline each entry ends with, so a null response prints as just
        // 'null'.
        return text.toString().stripTrailing();
    }

    private static void print(Object value, String indent, StringBuilder text) {
        if (value instanceof Property) {
            Property property = (Property) value;
            text.append(indent).append(property.getName());
            // ' = value' is written only for a non-null value, so an empty value still shows ' =
            // '. Children follow two spaces deeper: CSI_Markups with child GUI prints
            // 'CSI_Markups', a newline, then '  GUI'.
            text.append(property.getValue() != null ? " = " + property.getValue() : "").append('\n');
            print(property.getChildProperties(), indent + "  ", text);
        } else if (value instanceof Object[]) {
            // An array prints like a list, each element at the same indent with no header line.
            print(Arrays.asList((Object[]) value), indent, text);
        } else if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                print(element, indent, text);
            }
        } else if (value instanceof Map) {
            // A map prints on one line, sorted by key through TreeMap, so the output does not
            // depend on the map's own order. The keys must be mutually comparable.
            text.append(indent).append(new TreeMap<>((Map<?, ?>) value)).append('\n');
        } else if (value instanceof InputStream) {
            // The stream is read to its end as UTF-8 and closed, so a response stream can be
            // printed only once.
            try (InputStream in = (InputStream) value) {
                text.append(indent).append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            } catch (IOException e) {
                text.append(indent).append("unreadable stream: ").append(e).append('\n');
            }
        } else {
            text.append(indent).append(value).append('\n');
        }
    }
}
