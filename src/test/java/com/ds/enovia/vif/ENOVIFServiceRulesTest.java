/*
 * Drives the viewer integration's services through the host fixture and checks the rules and error
 * paths they enforce. Each test sends a command string made of a service name and key=value
 * arguments, in which braces name an object by the same type, name and revision triple that
 * id(...) takes. It then checks the returned object, its text rendering or its CIF error code.
 * Several tests change the data or the configuration partway through (setConfig, mql, deleting the
 * global config object), so later steps within a test depend on the earlier ones.
 */
package com.ds.enovia.vif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cimmetry.vuelink.property.Property;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules and error paths that the service jobs rest on. */
class ENOVIFServiceRulesTest extends ENOVIFHostFixture {

    @Test
    void downloadIsLocalAtTheServersHostAndRedirectedElsewhere() throws Exception {
        // A file held on the server's own host comes back directly as content.
        assertEquals("bracket part, revision A, latest iteration",
                text("download id={CAD Part|bracket|A.2} file=bracket.prt format=prt"));
        // A file name that climbs out with "../" gives null rather than a file from outside the
        // store.
        assertNull(run("download id={CAD Part|bracket|A} file=../x format=prt"));

        // The shaft's file sits in a remote store, so the answer is a redirect property rather
        // than content.
        Property redirect = (Property) run("download id={CAD Part|shaft|A} file=shaft.prt format=prt");
        assertEquals("http://remote-fcs.localdomain:8080/fcs/servlet/C3DControllerServlet?username=designer&debugLogLevel=0",
                redirect.getSinglePropertyValue("CSI_URL"));
        String ticket = redirect.getSinglePropertyValue("CSI_Ticket");
        // The ticket starts with the local server URL, the delimiter, the remote store URL and the
        // delimiter again; only what follows varies, so the test checks the prefix alone.
        assertTrue(ticket.startsWith("http://localhost:8080/plm~C3DTCKTDELM~http://remote-fcs.localdomain:8080/fcs~C3DTCKTDELM~"), ticket);

        String redirected = "download id={CAD Part|shaft|A} file=shaft.prt format=prt redirected=true param={ticket}";
        // Sent again with redirected=true, the same document is served from the remote store.
        assertEquals("shaft part, kept in the remote store", text(redirected));
        assertEquals("CIF00011", errorCode(redirected));
        // A param that lacks the ticket delimiter cannot be split and gives null.
        assertNull(run("download id={CAD Part|shaft|A} file=shaft.prt format=prt redirected=true param=no-delimiter"));
    }

    @Test
    void markupNamesMustBeFreeOfSpecialCharactersUniqueAndInsideTheTempDirectory() throws Exception {
        // The command ends at "arg.CSI_DocName=", so each step below appends the document name and
        // then the markup type.
        String save = "saveMarkup id={CAD Part|bracket|A} file=bracket.prt format=prt upload=example/files/review.xml arg.CSI_DocName=";
        assertTrue(((String) run(save + "review.xml arg.CSI_MarkupType=normal")).endsWith("~AVMarkup~review.xml"));
        // The first save created review.xml, so saving the same name a second time is refused as a
        // duplicate; this line depends on running after the previous one.
        assertEquals("CIF00047", errorCode(save + "review.xml arg.CSI_MarkupType=normal"));
        // A '#' in the name gives CIF00046.
        assertEquals("CIF00046", errorCode(save + "re#view.xml arg.CSI_MarkupType=normal"));
        // A name that leaves the temp directory gives CIF00050.
        assertEquals("CIF00050", errorCode(save + "../review2.xml arg.CSI_MarkupType=normal"));
        // A save with no upload argument gives CIF00015.
        assertEquals("CIF00015", errorCode("saveMarkup id={CAD Part|bracket|A} file=bracket.prt format=prt arg.CSI_DocName=x.xml"));
    }

    @Test
    void theMarkupPolicyDecidesSavesAndDeletes() throws Exception {
        // An existing markup of the drawing's sheet1; the update passes its id as CSI_DocID to
        // replace it instead of creating a new one.
        String markup = id("C3DAutoVueMarkups|M-sheet1.drw-1765000000000|1");
        String update = "saveMarkup id={CAD Drawing|gearbox-drw|A} file=sheet1.drw format=drw arg.CSI_DocName=first-review.xml "
                + "arg.CSI_DocID=" + markup + "~AVMarkup~first-review.xml upload=example/files/review.xml arg.CSI_MarkupType=";
        // The policy refuses a consolidated markup type with CIF00030, while a normal one is
        // accepted and keeps the same document id.
        assertEquals("CIF00030", errorCode(update + "consolidated"));
        assertEquals(markup + "~AVMarkup~first-review.xml", run(update + "normal"));
        // Downloading the markup by its own id returns the uploaded XML, compared with surrounding
        // whitespace stripped.
        assertEquals(Files.readString(java.nio.file.Path.of("example/files/review.xml")).strip(),
                text("download id=" + markup + " file=first-review.xml format=AVMarkup"));

        // The policy refuses a delete by the user "reviewer"; once the policy file setting is
        // emptied, the same delete succeeds.
        assertEquals("CIF00036", errorCode("delete doc=" + markup + " file=first-review.xml user=reviewer"));
        setConfig("C3DMarkupPolicyFile", "");
        assertEquals(true, run("delete doc=" + markup + " file=first-review.xml user=reviewer"));

        // A policy file path that does not exist turns the save into CIF00031.
        setConfig("C3DMarkupPolicyFile", "example/no-such-policy.txt");
        assertEquals("CIF00031", errorCode(update + "normal"));

        // With the global config object deleted, the same save fails earlier with CIF00020.
        new com.matrixone.apps.domain.DomainObject(id("C3DConfigAutoVue|C3DInteg-GlobalConfig|1")).deleteObject(host.context("creator"));
        assertEquals("CIF00020", errorCode(update + "normal"));
    }

    @Test
    void theSessionsMarkupIdShowsAsMasterOnce() throws Exception {
        String list = "markup doc={CAD Drawing|gearbox-drw|A}~drw~sheet1.drw";
        // Handing the session's markupId marks that markup as master in the listing.
        assertTrue(text(list + " markupId={C3DAutoVueMarkups|M-sheet1.drw-1765000000000|1}").contains("CSI_MarkupType = master"));
        // Without a markupId the same markup lists as normal.
        assertTrue(text(list).contains("    CSI_MarkupType = normal\n    CSI_DocSize"));
        // The shaft has no markups, so the GUI entry is the only one before the display options.
        assertEquals("CSI_Markups\n  GUI", text("markup doc={CAD Part|shaft|A}~prt~shaft.prt").split("\n    DisplayOptions")[0]);
    }

    @Test
    void markupListingPassesOverShortNamesAndListsOnlyTheFilesMarkupsOfAMultiFormatViewable() throws Exception {
        String list = "markup doc={CAD Drawing|gearbox-drw|A}~drw~sheet1.drw";
        // A derived PDF output named "p" is attached to test that a short name is passed over and
        // the listing still holds the existing markup.
        mql("add bus PDF p 1 policy Version vault $1 owner designer", "eService Production");
        mql("connect bus $1 relationship $2 to $3", id("CAD Drawing|gearbox-drw|A"), "Derived Output", id("PDF|p|1"));
        assertTrue(text(list).contains("CSI_DocName = first-review.xml"));

        String viewable = id("C3DViewable|sheet1.drw1765000000000|A");
        // Checking a second file into the viewable and marking it up must not add that markup to
        // sheet1's list: only GUI and the one sheet1 markup remain.
        mql("checkin bus $1 format jt $2", viewable, "example/files/sheet2.drw");
        mql("add bus C3DAutoVueMarkups M-sheet2.drw-1765000000001 1 policy C3DAutoVueMarkups vault $1 owner designer", "eService Production");
        mql("connect bus $1 relationship Markup to $2", viewable, id("C3DAutoVueMarkups|M-sheet2.drw-1765000000001|1"));
        Property[] entries = ((Property) run(list)).getChildProperties();
        assertEquals(List.of("GUI", "Markup"), java.util.Arrays.stream(entries).map(Property::getName).toList());
    }

    @Test
    void saveMetafileRefusesANameOutsideTheTempDirectoryAndKeepsToARelatedViewable() throws Exception {
        String save = "saveMetafile id={CAD Part|bracket|A} file=bracket.prt format=prt upload=example/files/bracket.prt.meta";
        // A file name with "../" makes saveMetafile fail with CIF00020.
        assertEquals("CIF00020", errorCode(save.replace("file=", "file=../")));

        // A JT Viewable is connected to bracket A.2, so the save should reuse that related
        // viewable.
        mql("add bus $1 bracket.prt1765000000000 A policy C3DViewable vault $2 owner designer", "JT Viewable", "eService Production");
        String viewable = id("JT Viewable|bracket.prt1765000000000|A");
        mql("connect bus $1 relationship $2 to $3", id("CAD Part|bracket|A.2"), "Derived Output", viewable);
        assertNull(run(save));
        // The metafile lands on the existing viewable, and no new C3DViewable named bracket.prt*
        // is created.
        assertEquals("bracket.prt.meta", mql("print bus $1 select format.file.name dump", viewable));
        assertEquals("", mql("temp query bus C3DViewable bracket.prt* * select id dump"));
    }

    @Test
    void xrefFollowsTheViewFamiliesAndOnlyMappedTypes() throws Exception {
        // The short instance reaches the part, its assembly and its own mesh output, in that
        // order.
        assertEquals(List.of(Map.of("CSI_DocID", id("CAD Part|shaft|A") + "~prt~shaft.prt", "Name", "shaft.prt"),
                Map.of("CSI_DocID", id("CAD Assembly|gearbox|A") + "~asm~gearbox.asm", "Name", "gearbox.asm"),
                Map.of("CSI_DocID", id("Derived Output|gearbox-short-mesh|1") + "~obj~gearbox-short.obj", "Name", "gearbox-short.obj")),
                run("xrefproperty id={Assembly Instance|gearbox-short|A}"));
        // The washer has no references and gives null, not an empty list.
        assertNull(run("xrefproperty id={CAD Part|washer|A}"));
        // A new instance with no derived output of its own lists only the assembly it is an
        // instance of.
        mql("add bus $1 gearbox-long A policy $2 vault $3 owner designer", "Assembly Instance", "Document Release", "eService Production");
        mql("connect bus $1 relationship $2 to $3", id("CAD Assembly|gearbox|A"), "Instance Of", id("Assembly Instance|gearbox-long|A"));
        assertEquals(List.of(Map.of("CSI_DocID", id("CAD Assembly|gearbox|A") + "~asm~gearbox.asm", "Name", "gearbox.asm")),
                run("xrefproperty id={Assembly Instance|gearbox-long|A}"));

        // With LatestVersion preferred, the gearbox's reference resolves to bracket revision B.
        setConfig("C3DXrefPreference", "LatestVersion");
        assertTrue(((List<?>) run("xrefproperty id={CAD Assembly|gearbox|A}"))
                .contains(Map.of("CSI_DocID", id("CAD Part|bracket|B") + "~prt~bracket.prt", "Name", "bracket.prt")));
    }

    @Test
    void browseListsAFoldersSubfoldersDocumentsAndDerivedOutputs() throws Exception {
        String drawing = id("CAD Drawing|gearbox-drw|A");
        String washerVersion = id("CAD Part|washer|A.1");
        String print = id("PDF|gearbox-drw-print|1");
        List<?> entries = (List<?>) run("listitemsproperties doc={Workspace Vault|Mechanical|-}~folder~folder");
        // Order expected: the subfolder first, then both sheets of the drawing, the washer
        // version, and the PDF print.
        assertEquals(List.of(id("Workspace Vault|Fasteners|-") + "~folder~folder", drawing + "~drw~sheet1.drw",
                drawing + "~drw~sheet2.drw", washerVersion + "~prt~washer.prt", print + "~PDF~gearbox.pdf"),
                entries.stream().map(entry -> ((Map<?, ?>) entry).get("id")).toList());
        // Index 3 is the washer entry; its oid is the A.1 version's id, and its revision is "A.1".
        Map<?, ?> washer = (Map<?, ?>) entries.get(3);
        assertEquals(List.of(washerVersion, "washer", "CAD Part", "A.1"),
                List.of(washer.get("oid"), washer.get("name"), washer.get("type"), washer.get("revision")));
    }

    @Test
    void browseADocumentGivesItsTopWorkspacesOrElseItsOwnFiles() throws Exception {
        String workspace = id("Workspace|Projects|-");
        // The bracket lies in a workspace, so browsing it gives only the top workspace.
        assertEquals(List.of(Map.of("oid", workspace, "id", workspace + "~workspace~workspace", "name", "Projects")),
                run("listitemsproperties id={CAD Part|bracket|A}"));
        // The shaft is in no workspace, so it lists exactly its own file.
        List<?> own = (List<?>) run("listitemsproperties id={CAD Part|shaft|A}");
        assertEquals(id("CAD Part|shaft|A") + "~prt~shaft.prt", ((Map<?, ?>) own.get(0)).get("id"));
        assertEquals(1, own.size());
    }

    @Test
    void listVersionOfADerivedOutputGivesTheOtherVersionsMatchingOutputs() throws Exception {
        // The A.2 print's listing gives the matching A.1 print, with an empty CSI_Version and a
        // trailing "null" in the rendering.
        assertEquals("VERSION\n  CSI_DocID = " + id("PDF|bracket-A.1-print|1") + "~PDF~bracket.pdf\n  CSI_DocName = bracket.pdf\n"
                + "  CSI_Version = \nnull", text("listversion id={PDF|bracket-A.2-print|1} format=PDF"));
    }

    @Test
    void renditionIsNullWithoutAViewableOfThatName() throws Exception {
        // The drawing has no viewable named sheet2.drw, so the rendition is null.
        assertNull(run("rendition id={CAD Drawing|gearbox-drw|A} file=sheet2.drw format=drw"));
    }

    @Test
    void searchWithoutATypeMatchesEveryType() throws Exception {
        // With no type given, every type whose name matches gearbox* is returned: five distinct
        // types here.
        List<?> rows = (List<?>) run("searchproperty prop.CSI_Name=gearbox*");
        assertEquals(java.util.Set.of("CAD Assembly", "CAD Drawing", "Assembly Instance", "PDF", "Derived Output"),
                rows.stream().map(row -> ((Map<?, ?>) row).get("type")).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    void aServiceNeedsAKnownNameAndTheServerContextInTheSession() {
        // An unknown service argument target gives CIF00020, and an object id that does not exist
        // gives CIF00100.
        assertEquals("CIF00020", errorCode("thumbnail id=1000.2"));
        assertEquals("CIF00100", errorCode("lastmodifieddateprop id=1000.999"));
        org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
        // The request's session carries no server context, so the manager itself throws CIF00012
        // instead of returning an error answer.
        com.ds.enovia.vif.services.ENOVIFServiceRequest withoutContext = new com.ds.enovia.vif.services.ENOVIFServiceRequest(
                null, "guiproperty", null, request, null, null, null);
        assertEquals("CIF00012", assertThrows(com.ds.enovia.cif.error.ENOCIFException.class,
                () -> new com.ds.enovia.vif.services.ENOVIFServiceManager().executeService(withoutContext)).getErrorCode());
    }
}
