/*
 * Loads the integration's global configuration into an ENOVIFConfigObjectBean. execute takes the
 * database context from the HTTP session and opens the business object with type C3DConfigAutoVue,
 * name C3DInteg-GlobalConfig and revision 1. It then passes that object's attribute map to
 * createConfigBean, which copies each recognised attribute into the matching bean field. Logging
 * goes through the logger of the session's C3DSessionData and is skipped when that attribute is
 * absent.
 */
package com.ds.enovia.vif.services.handlers;

import com.ds.enovia.cif.datamodel.ENOCIFBusObject;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;
import com.ds.enovia.cif.intrf.IENOCIFSessionData;
import com.ds.enovia.vif.services.ENOVIFContext;
import com.matrixone.servlet.Framework;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class ENOVIFConfigObjectLoader {

	public ENOVIFConfigObjectBean execute(HttpServletRequest servletReq) {
		ENOVIFConfigObjectBean configObjectBean = null;
		IENOCIFLogger logger = null;
		IENOCIFSessionData sessionData = null;
		IENOCIFContext ctx = new ENOVIFContext();
		// Session data is optional here; it only supplies the logger.
		if (servletReq.getSession().getAttribute("C3DSessionData") != null) {
			sessionData = (IENOCIFSessionData) servletReq
					.getSession().getAttribute("C3DSessionData");
			logger = sessionData.getLogger();
		}

		try {

			Context mxContext = Framework.getFrameContext(servletReq
					.getSession());
			ctx.setENOVIAContext(mxContext);
			if (logger != null)
				logger.logDebug("[ENOVIFConfigObjectBean:execute] _mxContext in execute ... "
					+ mxContext);

			ENOCIFBusObject configObject = new ENOCIFBusObject(ctx, "", "C3DConfigAutoVue",
					"C3DInteg-GlobalConfig", "1");
			Map configAttrMap = configObject.getAttributeMap(ctx);
			configObjectBean = createConfigBean(configAttrMap);

		} catch (Exception ex) {
			// Any failure returns null, not a bean with default values, so callers must check for
			// null.
			ex.printStackTrace();
			if (logger != null)
				logger.printStackTrace(ex);
		}

		return configObjectBean;
	}

	/**
	 * Attribute names match ignoring case, and unrecognised attributes are ignored. A null or
	 * empty map yields a bean whose fields all keep their "" defaults. The bean's viewable type,
	 * relationship and policy fields have no matching attribute here and always stay "".
	 */
	private ENOVIFConfigObjectBean createConfigBean(Map configAttrMap) {
		ENOVIFConfigObjectBean configObjectBean = new ENOVIFConfigObjectBean();
		if (configAttrMap != null && !configAttrMap.isEmpty()) {
			Iterator iterator = configAttrMap.keySet().iterator();
			while (iterator != null && iterator.hasNext()) {
				String attrName = (String) iterator.next();
				// The cast assumes every attribute value in the map is a String.
				String attrVal = (String) configAttrMap.get(attrName);
				if (attrName.equalsIgnoreCase("C3DConfigDebugFlag")) {
					configObjectBean.setC3dDebugFlag(attrVal);
				} else if (attrName.equalsIgnoreCase("C3DXrefPreference")) {
					configObjectBean.setC3dXrefViewApplied(attrVal);
				} else if (attrName.equalsIgnoreCase("C3DXrefMapping")) {
					configObjectBean.setC3dXrefMapping(attrVal);
				} else if (attrName.equalsIgnoreCase("C3DMarkupPolicyFile")) {
					configObjectBean.setMarkupPolicyFile(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_CenterFooter")) {
					configObjectBean.setC3dCenterFooter(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_CenterHeader")) {
					configObjectBean.setC3dCenterHeader(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_LeftFooter")) {
					configObjectBean.setC3dLeftFooter(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_LeftHeader")) {
					configObjectBean.setC3dLeftHeader(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_RightFooter")) {
					configObjectBean.setC3dRightFooter(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_RightHeader")) {
					configObjectBean.setC3dRightHeader(attrVal);
				} else if (attrName.equalsIgnoreCase("C3D_WaterMark")) {
					configObjectBean.setC3dWaterMark(attrVal);
				}
				
			}

		}
		return configObjectBean;
	}



}
