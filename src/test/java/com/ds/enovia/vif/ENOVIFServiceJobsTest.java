/*
 * Runs each service end to end through the example host's execute, so request lines are built
 * exactly as the command-line example builds them and resolved against a freshly seeded server.
 * Each test checks the printed text of a response, its raw object, or the server state read back
 * with commands afterwards.
 */
package com.ds.enovia.vif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** One test a service, each through ENOVIFServiceManager.executeService as the example host calls it. */
class ENOVIFServiceJobsTest extends ENOVIFHostFixture {

    @Test
    void downloadStreamsTheCheckedOutFile() throws Exception {
        // A stream response prints as its content, so this compares the checked-out file's text.
        assertEquals("bracket part, revision A, latest iteration",
                text("download id={CAD Part|bracket|A} file=bracket.prt format=prt"));
    }

    @Test
    void saveMetafileStoresTheMetaFileOnANewViewableOfTheActiveVersion() throws Exception {
        // bracket A is given to reviewer first, and the new viewable is expected to be owned by
        // reviewer.
        mql("modify bus $1 owner $2", id("CAD Part|bracket|A"), "reviewer");
        // The service returns null, which print shows as 'null'.
        assertEquals("null", text("saveMetafile id={CAD Part|bracket|A} file=bracket.prt format=prt upload=example/files/bracket.prt.meta"));
        String viewable = mql("temp query bus $1 $2 $3 select $4 $5 $6 dump $7", "C3DViewable", "bracket.prt*", "*",
                "format.file.name", "to[C3DViewable].from.id", "owner", "|");
        // The viewable hangs off revision A.2, not the A named in the request.
        assertTrue(viewable.endsWith("|bracket.prt.meta|" + id("CAD Part|bracket|A.2") + "|reviewer"), viewable);
    }

    @Test
    void xrefListsTheObjectsTheMappingReachesFromTheAssembly() throws Exception {
        // shaft gets a file checked in first so that it has one to list. Each row's CSI_DocID is
        // object id~format~file name.
        mql("checkin bus $1 format generic $2", id("CAD Part|shaft|A"), "example/files/shaft.prt");
        assertEquals(List.of(Map.of("CSI_DocID", id("CAD Drawing|gearbox-drw|A") + "~drw~sheet1.drw", "Name", "sheet1.drw"),
                Map.of("CSI_DocID", id("CAD Part|bracket|A") + "~prt~bracket.prt", "Name", "bracket.prt"),
                Map.of("CSI_DocID", id("CAD Part|shaft|A") + "~prt~shaft.prt", "Name", "shaft.prt")),
                run("xrefproperty id={CAD Assembly|gearbox|A}"));
    }

    @Test
    void lastModifiedDateIsTheObjectsModifiedDate() throws Exception {
        String id = id("CAD Part|shaft|A");
        assertEquals(mql("print bus $1 select modified dump", id), run("lastmodifieddateprop id=" + id));
    }

    @Test
    void listAllPropertiesAddsTheConfiguredProgramsResults() throws Exception {
        Map<?, ?> properties = (Map<?, ?>) run("listallproperties id={CAD Part|bracket|A} file=bracket.prt format=prt");
        assertEquals("Bracket", properties.get("Title"));
        assertEquals("bracket/A", properties.get("RightHeader"));
        assertEquals("Preliminary", properties.get("WaterMark"));
        assertEquals(mql("print bus $1 select format[prt].file[bracket.prt].modified dump", id("CAD Part|bracket|A")),
                properties.get("LeftFooter"));
        // CenterHeader is present with an empty string rather than missing.
        assertEquals("", properties.get("CenterHeader"));
    }

    @Test
    void markupListsTheGuiBlockThenEachMarkupOfTheViewable() throws Exception {
        String markups = text("markup doc={CAD Drawing|gearbox-drw|A}~drw~sheet1.drw");
        assertTrue(markups.startsWith("CSI_Markups\n  GUI\n    DisplayOptions"), markups);
        // Each markup line sits two spaces below the root and its fields four. Type normal gives
        // format AVMarkup in the id.
        assertTrue(markups.contains("  Markup\n    CSI_DocID = " + id("C3DAutoVueMarkups|M-sheet1.drw-1765000000000|1")
                + "~AVMarkup~first-review.xml\n    CSI_DocName = first-review.xml\n    CSI_MarkupType = normal\n"
                + "    CSI_DocSize = 66\n"), markups);
        assertTrue(markups.contains("    Version = A\n    CSI_DocAuthor = designer\n"), markups);
    }

    @Test
    void searchGivesOneRowAFileOfEachMatch() throws Exception {
        // The quoted value keeps its space. Rows are per file, so the drawing with two sheets
        // gives two rows.
        List<?> rows = (List<?>) run("searchproperty prop.CSI_Type=\"CAD Drawing\" prop.CSI_Owner=designer");
        String id = id("CAD Drawing|gearbox-drw|A");
        assertEquals(List.of(id + "~drw~sheet1.drw", id + "~drw~sheet2.drw"),
                rows.stream().map(row -> ((Map<?, ?>) row).get("docid")).toList());
    }

    @Test
    void guiPropertyListsDocumentTypesLessMarkupsPlusViewables() throws Exception {
        assertEquals(List.of("Assembly Instance", "CAD Assembly", "CAD Drawing", "CAD Model", "CAD Part",
                "Derived Output", "JT Viewable", "PDF"), run("guiproperty"));
    }

    @Test
    void browseAWorkspaceListsItsFolders() throws Exception {
        String folder = id("Workspace Vault|Mechanical|-");
        // A folder comes back with its own id, that id joined with ~folder~folder, and its name.
        assertEquals(List.of(Map.of("oid", folder, "id", folder + "~folder~folder", "name", "Mechanical")),
                run("listitemsproperties doc={Workspace|Projects|-}~workspace~workspace"));
    }

    @Test
    void saveMarkupCreatesAMarkupUnderTheViewable() throws Exception {
        String markup = (String) run("saveMarkup id={CAD Drawing|gearbox-drw|A} file=sheet1.drw format=drw "
                + "arg.CSI_DocName=second.xml arg.CSI_MarkupType=master upload=example/files/review.xml");
        String busId = markup.substring(0, markup.indexOf('~'));
        assertEquals(busId + "~AVMarkupMaster~second.xml", markup);
        assertEquals("C3DAutoVueMarkups|second.xml|second.xml|designer|" + id("C3DViewable|sheet1.drw1765000000000|A"),
                mql("print bus $1 select type attribute[Title] format.file.name owner to[Markup].from.id dump |", busId));
    }

    @Test
    void listVersionGivesTheOtherVersionsFiles() throws Exception {
        // The version property has an empty value, so ' = ' is printed with nothing after it. The
        // trailing 'null' is a second element of the response on its own line.
        assertEquals("VERSION\n  CSI_DocID = " + id("CAD Part|bracket|A.1") + "~prt~bracket.prt\n  CSI_DocName = bracket.prt\n"
                + "  CSI_Version = \nnull", text("listversion id={CAD Part|bracket|A} format=prt"));
    }

    @Test
    void deleteRemovesTheMarkup() throws Exception {
        String markup = id("C3DAutoVueMarkups|M-sheet1.drw-1765000000000|1");
        // The service answers with Boolean true, compared here by value.
        assertEquals(true, run("delete doc=" + markup + " file=first-review.xml"));
        assertFalse(mql("temp query bus C3DAutoVueMarkups * * select id dump").contains(markup));
    }

    @Test
    void renditionFindsTheViewableByFileName() throws Exception {
        String viewable = id("C3DViewable|sheet1.drw1765000000000|A");
        // The rendition id names the viewable with format AVFile, and downloading that id returns
        // the meta file's content.
        assertEquals(viewable + "~AVFile~sheet1.drw.meta", run("rendition id={CAD Drawing|gearbox-drw|A} file=sheet1.drw format=drw"));
        assertEquals("<viewer-meta file=\"sheet1.drw\"/>", text("download id=" + viewable + " file=sheet1.drw.meta format=AVFile"));
    }
}
