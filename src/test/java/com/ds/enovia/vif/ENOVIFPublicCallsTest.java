/*
 * Calls the config loader and the ENOVIFUtil methods directly against the seeded server, outside
 * the service manager. Each test builds its ids through the fixture's placeholders and calls one
 * group of methods. It then checks the returned value or reads the server state back with commands
 * run as creator.
 */
package com.ds.enovia.vif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.enovia.cif.datamodel.CSI_IEFSimpleConfigObject;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.vif.example.ENOVIFExampleHost;
import com.ds.enovia.vif.services.handlers.ENOVIFConfigObjectBean;
import com.ds.enovia.vif.services.handlers.ENOVIFConfigObjectLoader;
import com.ds.enovia.vif.util.ENOVIFUtil;
import com.matrixone.servlet.Framework;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** The public calls beside the services: the config loader and ENOVIFUtil. */
class ENOVIFPublicCallsTest extends ENOVIFHostFixture {

    @Test
    void configLoaderReadsTheGlobalConfigObject() throws Exception {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(Framework.CONTEXT_ATTRIBUTE, host.context("designer"));
        // The session data here has a null resource bundle and empty URL and temporary folder; the
        // loader still reads the config.
        session.setAttribute("C3DSessionData", new com.ds.enovia.cif.intrf.ENOCIFSessionData(
                serviceContext("designer").getLogger(), null, "", "", "designer", "", new StringList(), false));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        ENOVIFConfigObjectBean bean = new ENOVIFConfigObjectLoader().execute(request);
        // In order: debug flag, xref view mode, xref mapping file, markup policy file, right
        // header and center header. The center header comes back empty.
        assertEquals(List.of("false", "AsStored", "ENOVIFXrefMapping.xml", "example/markup-policy.txt", "ENOVIFTitleJPO", ""),
                List.of(bean.getC3dDebugFlag(), bean.getC3dXrefViewApplied(), bean.getC3dXrefMapping(),
                        bean.getMarkupPolicyFile(), bean.getC3dRightHeader(), bean.getC3dCenterHeader()));

        // Without C3DSessionData the loader still yields the same mapping file name.
        session.removeAttribute("C3DSessionData");
        assertEquals("ENOVIFXrefMapping.xml", new ENOVIFConfigObjectLoader().execute(request).getC3dXrefMapping());
    }

    @Test
    void deleteConnectedViewableRemovesItAndItsMarkups() throws Exception {
        String drawing = id("CAD Drawing|gearbox-drw|A");
        String viewable = id("C3DViewable|sheet1.drw1765000000000|A");
        String markup = id("C3DAutoVueMarkups|M-sheet1.drw-1765000000000|1");
        String relationship = mql("print bus $1 select from[C3DViewable].id dump", drawing);
        // With only the drawing and viewable ids, the relationship is still there afterwards.
        ENOVIFUtil.deleteConnectedC3DViewableOrMarkups(host.context("designer"), new String[] { drawing, viewable });
        assertEquals(relationship, mql("print bus $1 select from[C3DViewable].id dump", drawing));

        // With the relationship id as the third element, the relationship goes, and neither the
        // viewable nor its markup remains among all objects.
        ENOVIFUtil.deleteConnectedC3DViewableOrMarkups(host.context("designer"), new String[] { drawing, viewable, relationship });
        assertEquals("", mql("print bus $1 select from[C3DViewable].id dump", drawing));
        String left = mql("temp query bus * * * select id dump");
        // Each id is matched with a trailing newline, so an id that is only a prefix of another
        // listed id does not count as found.
        assertFalse(left.contains(viewable + "\n") || left.contains(markup + "\n"), left);
        assertEquals("designer", host.context("designer").getUser());
    }

    @Test
    void meetingOwnerAttendeesAndAttributes() throws Exception {
        Context context = host.context("designer");
        String meeting = id("Meeting|design-review|1");
        assertEquals("designer", ENOVIFUtil.getMeetingOwnerFromMeetingID(context, meeting));
        assertEquals(List.of("reviewer", "approver"), ENOVIFUtil.getMeetingAttendeesFromMeetingID(context, meeting));
        assertEquals("hole spacing", ENOVIFUtil.getMeetingAttribValueFrmMeetingID(context, meeting, "Agenda"));
        // An empty meeting id gives null attendees rather than an empty list.
        assertNull(ENOVIFUtil.getMeetingAttendeesFromMeetingID(context, ""));
    }

    @Test
    void promotesOnlyFromThePolicysNamedState() throws Exception {
        String hinge = id("CAD Part|hinge|A");
        String bracket = id("CAD Part|bracket|A");
        // state_Review is a property on each object's policy that names a state. hinge is promoted
        // to Release, while bracket stays in Preliminary.
        ENOVIFUtil.VerifyStateAndPromote(host.context("designer"), hinge, "state_Review");
        ENOVIFUtil.VerifyStateAndPromote(host.context("designer"), bracket, "state_Review");
        assertEquals("Release", mql("print bus $1 select current dump", hinge));
        assertEquals("Preliminary", mql("print bus $1 select current dump", bracket));

        // In policy Check, Review is the last state, so latch sits in the named state with no next
        // state, and the call throws MatrixException.
        mql("add policy Check state Preliminary state Review");
        mql("add property state_Review on policy Check value Review");
        mql("add bus $1 latch A policy Check vault $2 owner designer current Review", "CAD Part", "eService Production");
        assertThrows(MatrixException.class,
                () -> ENOVIFUtil.VerifyStateAndPromote(host.context("designer"), id("CAD Part|latch|A"), "state_Review"));
    }

    @Test
    void shadowAgentCommandsRunForARoleWithoutOrganizationOrNoRole() throws Exception {
        String pin = id("CAD Part|pin|A");
        // The role once holds no organization part after '.', and once is null. Both times the
        // command must run and return 'true|' followed by the owner.
        for (String role : new String[] { "ctx::Designer", null }) {
            IENOCIFContext context = serviceContext(new Context(host.context("designer").getServer(), "designer", role, ENOVIFExampleHost.VAULT));
            assertEquals("true|designer", ENOVIFUtil.executeMQLAsShadowAgent(context, "print bus $1 select owner dump", new String[] { pin }));
        }
    }

    @Test
    void urlsComeFromTheRequestAndTheFilesLocation() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/plm/servlet/viewer");
        request.setServerName("mcs.localdomain");
        request.setServerPort(8080);
        request.setContextPath("/plm");
        // Without forwarding headers the URL is the scheme, server name, port and context path.
        assertEquals("http://mcs.localdomain:8080/plm", ENOVIFUtil.GetURLUpToContextPathFrmRequest(request));
        request.addHeader("x-forwarded-proto", "https");
        request.addHeader("x-forwarded-hostname", "portal.localdomain");
        request.addHeader("x-forwarded-port", "443");
        // Each x-forwarded header replaces its own part, and port 443 stays written out.
        assertEquals("https://portal.localdomain:443/plm", ENOVIFUtil.GetURLUpToContextPathFrmRequest(request));

        Context designer = host.context("designer");
        // The result depends on the object's file: bracket's gives the local base and shaft's the
        // remote-fcs host, for designer and reviewer alike.
        assertEquals("http://localhost:8080/plm/",
                ENOVIFUtil.getJVueServer(designer, request, id("CAD Part|bracket|A"), "prt", "bracket.prt"));
        assertEquals("http://remote-fcs.localdomain:8080/fcs/",
                ENOVIFUtil.getJVueServer(designer, request, id("CAD Part|shaft|A"), "prt", "shaft.prt"));
        assertEquals("http://remote-fcs.localdomain:8080/fcs/",
                ENOVIFUtil.getJVueServer(host.context("reviewer"), request, id("CAD Part|shaft|A"), "prt", "shaft.prt"));
        // For pin, the same file name and format give null.
        assertNull(ENOVIFUtil.getJVueServer(designer, request, id("CAD Part|pin|A"), "prt", "shaft.prt"));
    }

    @Test
    void raceTypesAreTheTypesMappedInTheGlobalConfigObject() throws Exception {
        IENOCIFContext context = serviceContext("designer");
        // The config name picks the mapping: Part Config maps three types, and No Config gives an
        // empty collection rather than null.
        assertEquals(Set.of("CAD Assembly", "CAD Part", "Part"),
                new HashSet<>(ENOVIFUtil.getRACETypes(context, "Part Config", new CSI_IEFSimpleConfigObject())));
        assertTrue(ENOVIFUtil.getRACETypes(context, "No Config", new CSI_IEFSimpleConfigObject()).isEmpty());
    }

    @Test
    void attributesSizesAndTheRelationshipTable() throws Exception {
        Context context = host.context("designer");
        String pin = id("CAD Part|pin|A");
        // Both attributes are set in one call; the dump joins their values with '|'.
        ENOVIFUtil.setAttributeValuesOnBusType(context, new BusinessObject(pin), Map.of("Title", "Pin", "Material", "steel"));
        assertEquals("Pin|steel", mql("print bus $1 select attribute[Title] attribute[Material] dump |", pin));
        // The size of a file the format holds is returned as text. A name it doesn't hold gives
        // -1, and an empty object id gives null.
        assertEquals("37", ENOVIFUtil.getDocSizeFromBusID(context, pin, "prt", "shaft.prt"));
        assertEquals("-1", ENOVIFUtil.getDocSizeFromBusID(context, pin, "prt", "pin.prt"));
        assertNull(ENOVIFUtil.getDocSizeFromBusID(context, "", "prt", "pin.prt"));
        // Eight relationship names, each mapped to from or to.
        assertEquals(Map.of("CAD SubComponent", "to", "Version Of", "to", "Instance Of", "to", "Associated Drawing", "from",
                "Format Link", "to", "Attached Reference", "to", "Derived Output", "from", "Make From", "to"),
                ENOVIFUtil.putRelationshipIntoHashTable(serviceContext("designer")));
        // Two-digit fields in square brackets, followed by ': '.
        assertTrue(ENOVIFUtil.getCurrentTimeForLog().matches("\\[\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]: "));
    }

    @Test
    void helpersTheMarkupJobsRestOn() throws Exception {
        IENOCIFContext context = serviceContext("designer");
        String pin = id("CAD Part|pin|A");
        String shaft = id("CAD Part|shaft|A");
        assertEquals("true|designer", ENOVIFUtil.executeMQLAsShadowAgent(context, "print bus $1 select owner dump", new String[] { pin }));
        // The call takes pin first, yet the relationship reads from shaft to pin, as the dump of
        // shaft's from side shows.
        assertTrue(ENOVIFUtil.connectBusObjects(context, pin, shaft, "Attached Reference", false, Map.of("Note", "left side")));
        assertEquals(pin + "|left side", mql("print bus $1 select $2 $3 dump |", shaft,
                "from[Attached Reference].to.id", "from[Attached Reference].attribute[Note]"));

        ENOVIFUtil.changeOwnerOfViewable(context, "CAD Part", "shaft", "A", "reviewer");
        assertEquals("reviewer", mql("print bus $1 select owner dump", shaft));
        String access = "print bus $1 select current.access dump";
        // Once reviewer owns shaft, the shadow agent sees all access while designer's own command
        // returns an empty result after 'true|'.
        assertEquals("true|all", ENOVIFUtil.executeMQLAsShadowAgent(context, access, new String[] { shaft }));
        assertEquals("true|", ENOCIFUtil.executeMQL(context, access, new String[] { shaft }));
        // The empty entry in 'read,,show' drops out, and designer then has read and show.
        ENOVIFUtil.inheritAccess(context, pin, shaft, "read,,show");
        assertEquals("true|read,show", ENOCIFUtil.executeMQL(context, access, new String[] { shaft }));

        assertEquals(id("CAD Part|bracket|B"), ENOVIFUtil.getLatestRevisionStringId(context, "CAD Part", "bracket"));
        // An unknown name gives an empty string, not null.
        assertEquals("", ENOVIFUtil.getLatestRevisionStringId(context, "CAD Part", "no-such-part"));
        StringList special = new StringList();
        special.addAll(List.of("#", "~"));
        // True when the name holds any listed character.
        assertTrue(ENOVIFUtil.checkForSpecialCharacters(context, "a~b.xml", special));
        assertFalse(ENOVIFUtil.checkForSpecialCharacters(context, "ab.xml", special));
        String viewable = id("C3DViewable|sheet1.drw1765000000000|A");
        // False when the viewable already has a markup with that file name, true for a new name.
        assertFalse(ENOVIFUtil.checkUniquenessOfMarkups(context, viewable, "first-review.xml"));
        assertTrue(ENOVIFUtil.checkUniquenessOfMarkups(context, viewable, "second-review.xml"));
    }
}
