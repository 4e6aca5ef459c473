/*
 * Answers a viewer request for the markups of a document. execute reads the document id from the
 * query and a one-shot markup id from the HTTP session. buildMarkupProperty then resolves the
 * document to its version object and finds, among that object's related objects, the viewable
 * whose name minus a 13-character suffix equals the viewable name in the id. It hands that
 * viewable to getMarkupInfoFromViewable, which returns the GUI layout from buildMarkupGui followed
 * by one Markup entry per listed markup. buildMarkupProperty, buildMarkupGui and
 * getMarkupInfoFromViewable log through _logger, which only execute sets, so execute must run
 * before them.
 */
package com.ds.enovia.vif.services.handlers;

import com.cimmetry.vuelink.defs.VuelinkException;
import com.cimmetry.vuelink.property.GUIElementCombo;
import com.cimmetry.vuelink.property.GUIElementEdit;
import com.cimmetry.vuelink.property.Property;
import com.cimmetry.vuelink.propsaction.DMSProperty;
import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.error.ENOCIFException;
import com.ds.enovia.cif.intrf.ENOCIFOID;
import com.ds.enovia.cif.intrf.ENOCIFUtil;
import com.ds.enovia.cif.intrf.ICIFResourceBundle;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.cif.intrf.IENOCIFSessionData;
import com.ds.enovia.vif.services.ENOVIFServiceRequest;
import com.ds.enovia.vif.services.ENOVIFServiceResponse;
import com.ds.enovia.vif.util.ENOVIFStringUtil;
import com.ds.enovia.vif.util.ENOVIFUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.FileList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOVIFCSI_MarkupHandler extends ENOVIFServiceHandler
{
	private IENOCIFContext _context = null;
	/**
	 * Kept so buildMarkupGui can read the session's default markup type, and so execute can reach
	 * the query and the HTTP session.
	 */
	private ENOVIFServiceRequest request = null;

	/**
	 * Null until execute assigns it from the context.
	 */
	IENOCIFLogger _logger = null;
	ICIFResourceBundle _resourceBundle = null;

	private static final String strTRUE = "true"; //$NON-NLS-1$
	private static final String strFALSE = "false"; //$NON-NLS-1$

	/**
	 * Resolves the service context and resource bundle up front; the logger is deliberately left
	 * for execute.
	 */
	public ENOVIFCSI_MarkupHandler(ENOVIFServiceRequest request) throws ENOCIFException
	{
		_context = getServiceContext(request);
		_resourceBundle = request.getSessionData().getResourceBundle();
		this.request = request;
	}

	public ENOVIFServiceResponse execute() throws ENOCIFException
	{
		_logger = _context.getLogger();
		ENOVIFServiceResponse resp = new ENOVIFServiceResponse();
		DMSProperty prop = null;
		try
		{
			String documentID = request.getQuery().getDocID();
			// The markup id is read and then removed from the session, so it affects only this one
			// request. A later request gets null unless something stores it again, and then no
			// markup is forced to the master type.
			String markupId = (String) request.getHttpServletRequest()
					.getSession().getAttribute("markupId");
			request.getHttpServletRequest().getSession()
					.removeAttribute("markupId");
			_logger
					.logDebug("ENOVIFCSI_MarkupHandler ::  markupId after remove =="
							+ markupId);
			prop = new DMSProperty("CSI_Markups", buildMarkupProperty(
					documentID, markupId));

		}
		catch (Exception e)
		{
			// Any failure leaves prop null, so the response carries a null object rather than an
			// error.
			_logger.printStackTrace(e);

		}
		resp.setResponseObject(prop);

		return resp;
	}

	/**
	 * Returns null when the id cannot be parsed or anything throws. Otherwise it returns either a
	 * single GUI entry (no matching viewable) or the full list built by getMarkupInfoFromViewable.
	 */
	protected Property[] buildMarkupProperty(String docId, String markupId)
			throws VuelinkException
	{
		_logger.logDebug("ENOVIFCSI_MarkupHandler :: buildMarkupProperty ");
		String objectID = docId;
		DMSProperty[] retProps = null;

		// Built before the try so the GUI layout exists for both the no-viewable branch and the
		// markup branch.
		DMSProperty[] guiProperty = buildMarkupGui(_context);

		try
		{

			String nameViewable = "";
			_logger
					.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty() objectID "
							+ objectID);
			// A "~"-joined id carries the object id in element 0 and the viewable name in element
			// 2. Without "~", nameViewable stays "", so only a related object whose name is
			// exactly 13 characters long can match it.
			if (objectID.contains("~"))
			{

				List objectIDList = ENOVIFStringUtil
						.parseDocIdString(objectID);
				if (objectIDList == null || objectIDList.isEmpty())
				{
					_logger
							.logDebug("[ENOVIFCSI_MarkupHandler.buildMarkupProperty] Error in parsing DocID. Returning Null.");
					// A null or empty parse result ends the request with null instead of a GUI
					// entry.
					return retProps;
				}
				objectID = (String) objectIDList.get(0);
				// A parse result with fewer than three elements throws here; the catch below then
				// makes the method return null.
				nameViewable = (String) objectIDList.get(2);
			}
			String viewableID = "";

			ENOCIFBusObject busObj = new ENOCIFBusObject(_context, objectID, "",
					"", "");
			String derivedOutputType = ENOCIFUtil.getActualNameForAEFData(
					_context, "type_DerivedOutput");
			String busType = busObj.getType();
			_logger.logDebug("ENOVIFCSI_MarkupHandler type: " + busType);

			String minorObjRevision = busObj.getRev();
			_logger
					.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty() minorObjRevision "
							+ minorObjRevision);
			String isMinorRev = ENOVIFUtil.isVersionObject(_context, objectID);
			_logger.logDebug("ENOVIFCSI_MarkupHandler isVersionObject:?"
					+ isMinorRev);
			StringList minorInfo = null;
			// isVersionObject answers with a string, and only "false" (in any case) triggers
			// expansion. Derived-output objects are used as they are.
			if (strFALSE.equalsIgnoreCase(isMinorRev)
					&& !derivedOutputType.equalsIgnoreCase(busType))
			{
				// Element 0 is the minor object's id and element 1 its revision. busObj is
				// replaced so the related-object scan below runs on the minor object, and its
				// revision is what the Version column shows.
				minorInfo = ENOCIFUtil.expandToMinor(_context, objectID);
				_logger.logDebug("[getAllVersionObjects]: id_rev " + minorInfo);
				String minorId = (String) minorInfo.get(0);
				minorObjRevision = (String) minorInfo.get(1);
				_logger
						.logDebug("Inside ENOVIFCSI_MarkupHandler() Minor revision: "
								+ minorObjRevision);
				_logger
						.logDebug("Inside ENOVIFCSI_MarkupHandler() Minor minorID: "
								+ minorId);

				busObj = new ENOCIFBusObject(_context, minorId, "", "", "");

			}
			String viewableType = ENOCIFUtil.getActualNameForAEFData(_context,
					"type_Viewable");
			List derivedTypes = ENOVIFUtil.getAllDerivedTypesOfGivenType(
					_context, viewableType);
			_logger.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty "
					+ derivedTypes);
			String objectTypeName = busObj.getTypeName();

			_logger.logDebug("ENOVIFCSI_MarkupHandler.busType " + objectTypeName);

			List busList = busObj.Expand(_context, "", true);
			_logger
					.logDebug("ENOVIFCSI_MarkupHandler :: buildMarkupProperty::oidList======"
							+ busList);
			if (busList != null && !busList.isEmpty())
			{
				// Each match overwrites viewableID, so when several related objects match, the
				// last one in the list wins.
				for (int k = 0; k < busList.size(); k++)
				{
					ENOCIFOID relatedOid = (ENOCIFOID) busList.get(k);

					String boID = relatedOid.get_boID();
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler :: buildMarkupProperty::objectId======"
									+ boID);

					ENOCIFBusObject curObject = new ENOCIFBusObject(_context,
							boID, "", "", "");
					String busName = curObject.getName();
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler :: buildMarkupProperty::busName======"
									+ busName);

					// a name shorter than the suffix cannot be a viewable of the file
					if (busName.length() < 13)
					{
						continue;
					}
					// strip the 13-character timestamp suffix from the name
					String busNameWoTime = busName.substring(0, busName
							.length()
							- 13);
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler :: buildMarkupProperty::busNameWoTime======"
									+ busNameWoTime);

					if (busNameWoTime.equals(nameViewable))
					{
						viewableID = boID;
					}

				}

			}

			_logger
					.logDebug("ENOVIFCSI_MarkupHandler : buildMarkupProperty :: viewableId="
							+ viewableID);
			// No matching viewable still returns a usable screen: the GUI layout with no markup
			// rows.
			if (viewableID == null || viewableID.length() <= 0)
			{
				retProps = new DMSProperty[1];
				retProps[0] = new DMSProperty("GUI", guiProperty);
			}
			else
			{
				retProps = getMarkupInfoFromViewable(viewableID, guiProperty,
						markupId, nameViewable, minorObjRevision);
			}

			_logger.logDebug(" markup in get props Markups... " + retProps);
		}
		catch (Exception e)
		{
			// Any exception, including one from getMarkupInfoFromViewable, returns null, because
			// retProps is assigned only after the work succeeds.
			_logger.printStackTrace(e);
			e.printStackTrace();

		}
		_logger.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty().......");

		return retProps;
	}

	/**
	 * Maps a stored markup file format to the viewer's markup type by comparing it, ignoring case,
	 * with the site's actual names for three symbolic formats. An unrecognised format falls back
	 * to "normal". markupFormat must be non-null, since it is the receiver of each comparison.
	 */
	private String getAutoVueFormat(IENOCIFContext context, String markupFormat)
			throws ENOCIFException
	{

		String format = "normal";
		if (markupFormat
				.equalsIgnoreCase(ENOCIFUtil.getActualNameForAEFData(context,
						"format_AVMarkup")))
		{
			format = "normal";
		}
		else if (markupFormat.equalsIgnoreCase(ENOCIFUtil
				.getActualNameForAEFData(context, "format_AVMarkupMaster")))
		{
			format = "master";
		}
		else if (markupFormat.equalsIgnoreCase(ENOCIFUtil
				.getActualNameForAEFData(context, "format_AVMarkupConsd")))
		{
			format = "consolidated";
		}

		return format;
	}

	/**
	 * Returns three entries in a fixed order: toolbar permissions (DisplayOptions), list columns
	 * with their widths (Display), and the editable fields for a new markup (Edit).
	 */
	private DMSProperty[] buildMarkupGui(IENOCIFContext context)
	{
		_logger.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupGui()......"
				+ _resourceBundle);

		IENOCIFSessionData csiSessionData = request.getSessionData();

		DMSProperty[] guiProp = new DMSProperty[3];
		DMSProperty[] toolBar = new DMSProperty[7];
		toolBar[0] = new DMSProperty("AllowDelete", "true");
		toolBar[1] = new DMSProperty("ShowPreviousVersions", "true");
		toolBar[2] = new DMSProperty("AllowNew", "true");
		toolBar[3] = new DMSProperty("AllowImport", "true");
		toolBar[4] = new DMSProperty("AllowExport", "true");
		toolBar[5] = new DMSProperty("AllowNewLayers", "false");
		toolBar[6] = new DMSProperty("AllowModifyLayers", "false");
		guiProp[0] = new DMSProperty("DisplayOptions", toolBar);

		// Column names must equal the property names used for each markup row in
		// getMarkupInfoFromViewable so that values land in their columns. The Version label comes
		// from the resource bundle, and the same key is used for the row value.
		DMSProperty[] display = new DMSProperty[6];
		display[0] = new DMSProperty("CSI_DocName", "20");
		display[1] = new DMSProperty("CSI_MarkupType", "15");
		display[2] = new DMSProperty("CSI_DocSize", "10");
		display[3] = new DMSProperty(_resourceBundle
				.getString("c3dIntegration.Search.Version"), "10");
		display[4] = new DMSProperty("CSI_DocDateLastModified", "15");
		display[5] = new DMSProperty("CSI_DocAuthor", "15");
		guiProp[1] = new DMSProperty("Display", display);

		String strName = _resourceBundle.getString("name");

		_logger.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupGui() : name "
				+ strName);

		Property[] gui = new Property[2];

		gui[0] = new GUIElementEdit("CSI_DocName", strName, "", false);
		String markupType = _resourceBundle
				.getString("c3dIntegration.Markup.Type");
		_logger.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupGui() : markupType "
				+ markupType);
		String defaultMarkupType = csiSessionData.getDEFAULT_MARKUP_TYPE();

		// The combo offers the same three values that getAutoVueFormat can produce.
		String[] values = { "normal", "master", "consolidated" };

		String defaultValue = "normal";

		gui[1] = new GUIElementCombo("CSI_MarkupType", markupType, defaultValue, values, false);

		// Only "master" or "consolidated" (ignoring case) change the preselected value. A null,
		// empty or any other session default keeps "normal".
		if ((defaultMarkupType != null)
				&& (!defaultMarkupType.isEmpty()))
		{
			if (defaultMarkupType
					.equalsIgnoreCase("master"))
			{
				gui[1] = new GUIElementCombo("CSI_MarkupType", markupType,
						"master", values, false);
			}
			else if (defaultMarkupType
					.equalsIgnoreCase("consolidated"))
			{
				gui[1] = new GUIElementCombo("CSI_MarkupType", markupType,
						"consolidated", values, false);
			}

		}

		guiProp[2] = new DMSProperty("Edit", gui);

		return guiProp;
	}

	/**
	 * Reads every markup connected to the viewable in a single select call. Returns the GUI entry
	 * first, then one Markup entry per listed markup.
	 */
	private DMSProperty[] getMarkupInfoFromViewable(String viewableID,
			DMSProperty[] guiProp, String markupId, String nameViewable,
			String minorObjRevision) throws MatrixException, ENOCIFException
	{


		String viewableIDs[] =
		{ viewableID };

		Context ctx = _context.getENOVIAContext();
		BusinessObject viewableBus = null;
		DMSProperty[] markupInfoDocs;
		BusinessObjectWithSelectList busSelectListMarkups = null;
		boolean isMultiFormat = false;

		// Counting the viewable's files decides whether markups must be filtered by name. With
		// more than one file, each markup is kept only if it names its viewable.
		viewableBus = new BusinessObject(viewableIDs[0]);

		FileList viewableFileList = viewableBus.getFiles(ctx);

		_logger
				.logDebug("ENOVIFCSI_MarkupHandler : buildMarkupProperty :viewableFileList: "
						+ viewableFileList);
		_logger
				.logDebug("ENOVIFCSI_MarkupHandler : buildMarkupProperty :viewableFileList.size(): "
						+ viewableFileList.size());
		if (viewableFileList.size() > 1)
		{
			isMultiFormat = true;
		}

		String relationshipMarkup = ENOCIFUtil.getActualNameForAEFData(
				_context, "relationship_Markup");
		_logger
				.logDebug("ENOVIFCSI_MarkupHandler : buildMarkupProperty : nameViewable: "
						+ nameViewable);
		String objNameS = "name";
		String objId = "id";
		String objTypeS = "type";
		String objRevS = "revision";

		// Every select starts with the prefix "from[<relationship>].to.". For example
		// "from[<relationship>].to.format.file.size" yields one value per markup connected to the
		// viewable.
		StringList objSelsAll = new StringList();
		StringBuffer sbIdAll = new StringBuffer();
		sbIdAll.append("from[");
		sbIdAll.append(relationshipMarkup);
		sbIdAll.append("].to");
		sbIdAll.append(".");

		String oidAll = (new StringBuffer(sbIdAll.toString())).append(objId)
				.toString();
		String objTypeAll = (new StringBuffer(sbIdAll.toString()))
				.append(objTypeS).toString();
		String objRevAll = (new StringBuffer(sbIdAll.toString()))
				.append(objRevS).toString();
		String objNameAll = (new StringBuffer(sbIdAll.toString()))
				.append(objNameS).toString();
		String objFmtPath = (new StringBuffer(sbIdAll.toString()))
				.append("format" + "." + "file")
				.append(".").append("format").toString();
		String objFmtFilePath = (new StringBuffer(sbIdAll.toString()))
				.append("format" + "." + "file").append(".").append("size")
				.toString();
		String objFmtFileNamePath = (new StringBuffer(sbIdAll.toString()))
				.append("format" + "." + "file").append(".").append("name")
				.toString();

		objSelsAll.add(oidAll);
		objSelsAll.add(objTypeAll);
		objSelsAll.add(objRevAll);
		objSelsAll.add(objNameAll);
		objSelsAll.add(objFmtPath);
		objSelsAll.add(objFmtFilePath);
		objSelsAll.add(objFmtFileNamePath);

		// One id is passed, so the result has at most one row. An empty result leaves
		// markupInfoDocs null and the method returns null.
		busSelectListMarkups = BusinessObject.getSelectBusinessObjectData(ctx,
				viewableIDs, objSelsAll);

		_logger
				.logDebug(" busSelectListMarkups in get props Markups... "
						+ busSelectListMarkups.size());

		markupInfoDocs = null;

		// viewableIDs holds one id, so there is at most one row. Each pass replaces markupInfoDocs.
		for (int i = 0; i < busSelectListMarkups.size(); i++)
		{
			BusinessObjectWithSelect objWithSels = busSelectListMarkups
					.getElement(i);
			// Same select string as oidAll.
			StringList markupIdList = objWithSels.getSelectDataList(sbIdAll
					+ "id");
			StringList fmtPathList = objWithSels.getSelectDataList(objFmtPath);
			StringList fmtSizeList = objWithSels.getSelectDataList(objFmtFilePath);
			StringList fileNameList = objWithSels.getSelectDataList(objFmtFileNamePath);
			_logger
					.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()markupId::::: "
							+ markupIdList);

			// A viewable with no markups returns just the GUI entry.
			if (markupIdList != null && markupIdList.size() > 0)
			{
				// Sized for every markup plus the GUI entry. Slots left unused by filtering are
				// trimmed after the loop.
				markupInfoDocs = new DMSProperty[markupIdList.size() + 1];
				markupInfoDocs[0] = new DMSProperty("GUI", guiProp);
				int markupCount = 1;
				// The four lists are read at the same index j, on the assumption that they hold
				// one entry per markup in the same order. A list shorter than markupIdList makes
				// elementAt throw.
				for (int j = 0; ((markupIdList != null) && (j < markupIdList
						.size())); ++j)
				{
					String markupObjID = (String) markupIdList.elementAt(j);
					String markupFormatPath = (String) fmtPathList
							.elementAt(j);
					String markupFormatSize = (String) fmtSizeList
							.elementAt(j);
					String markupFileNamePath = (String) fileNameList
							.elementAt(j);

					ENOCIFOID oid = new ENOCIFOID(markupObjID);
					ENOCIFBusObject objMarkup = new ENOCIFBusObject(_context,
							oid);
					BusinessObject objMarkupBO = new BusinessObject(
							markupObjID);
					// The object is opened only to read its name and is closed again right away.
					objMarkupBO.open(ctx);
					String nameMarkup = objMarkupBO.getName();
					objMarkupBO.close(ctx);
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()nameMarkup : "
									+ nameMarkup);

					if (isMultiFormat)
					{
						// When nameViewable is "", contains is always true, so no markup is
						// filtered out.
						if (!nameMarkup.contains(nameViewable))
						{
							_logger
									.logDebug("[ENOVIFCSI_MarkupHandler:buildMarkupProperty] Multiformat case, current markup name: "
											+ nameMarkup);
							// A skipped markup takes no slot.
							continue;
						}

					}

					Map attrMap = objMarkup.getAttributeMap(_context);
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()attrMap: "
									+ attrMap);

					String authorName = (String) attrMap.get("Originator");
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()authorName: "
									+ authorName);

					String modifiedDate = objMarkup.getModified(_context);
					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()modifiedDate: "
									+ modifiedDate);

					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()markUpId: "
									+ markupObjID);

					_logger
							.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()markupFileName "
									+ markupFileNamePath);
					// CSI_DocID joins the markup id, file format and file name with "~", the same
					// separator buildMarkupProperty checks document ids for.
					String docIdForm = markupObjID + "~" + markupFormatPath
							+ "~" + markupFileNamePath;

					DMSProperty[] markupDetails = new DMSProperty[8];
					markupDetails[0] = new DMSProperty("CSI_DocID", docIdForm);

					String markupDisplayFormat = getAutoVueFormat(_context,
							markupFormatPath);

					// The markup named by the session's one-shot id is shown as "master" whatever
					// its stored format. The literal string "null" counts as no id.
					if ((markupId != null) && (markupId.length() > 0)
							&& (!markupId.equals("")
									&& !markupId.equals("null") && markupObjID
									.equals(markupId)))
					{
						_logger
								.logDebug("ENOVIFCSI_MarkupHandler.buildMarkupProperty()markupDisplayFormat : "
										+ markupDisplayFormat);

						markupDisplayFormat = "master";
					}

					markupDetails[1] = new DMSProperty("CSI_DocName",
							markupFileNamePath);

					markupDetails[2] = new DMSProperty("CSI_MarkupType",
							markupDisplayFormat);
					markupDetails[3] = new DMSProperty("CSI_DocSize",
							markupFormatSize);
					markupDetails[4] = new DMSProperty(
							"CSI_DocDateLastModified", modifiedDate);
					// The Version column shows the document version's revision, which is the same
					// for every markup row.
					markupDetails[5] = new DMSProperty(_resourceBundle
							.getString("c3dIntegration.Search.Version"),
							minorObjRevision);
					markupDetails[6] = new DMSProperty("CSI_DocAuthor",
							authorName);

					markupDetails[7] = new DMSProperty("CSI_DocReadOnly",
							"false");

					markupInfoDocs[markupCount++] = new DMSProperty("Markup",
							markupDetails);
				}
				// Trims the unused slots. For example, with 3 markup ids and 1 skipped, the array
				// has 4 slots and markupCount ends at 3, so the GUI entry plus 2 markups remain.
				markupInfoDocs = Arrays.copyOf(markupInfoDocs, markupCount);

			}
			else
			{
				markupInfoDocs = new DMSProperty[1];
				markupInfoDocs[0] = new DMSProperty("GUI", guiProp);
			}
		}

		return markupInfoDocs;
	}
}
