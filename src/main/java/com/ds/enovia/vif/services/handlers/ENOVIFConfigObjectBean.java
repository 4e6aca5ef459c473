package com.ds.enovia.vif.services.handlers;

/**
 * Carries the values read from the global configuration object. Every field starts as an empty
 * string, so a value never set reads as "" rather than null. The setters store whatever they are
 * given, including null.
 */
public class ENOVIFConfigObjectBean {

	private String c3dDebugFlag = ""; //$NON-NLS-1$;	
	private String c3dViewableType = ""; //$NON-NLS-1$;	
	private String c3dViewableRelationShip = ""; //$NON-NLS-1$;	
	private String c3dViewablePolicy = ""; //$NON-NLS-1$;	
	private String c3dXrefViewApplied = ""; //$NON-NLS-1$;	
	private String c3dXrefMapping = ""; //$NON-NLS-1$;	
	private String c3dCenterFooter = "";//$NON-NLS-1$;	
	private String c3dLeftFooter = "";//$NON-NLS-1$;	
	private String c3dCenterHeader = "";//$NON-NLS-1$;	
	private String c3dLeftHeader = "";//$NON-NLS-1$;	
	private String c3dRightFooter = "";//$NON-NLS-1$;	
	private String c3dRightHeader = "";//$NON-NLS-1$;		
	private String c3dWaterMark = "";//$NON-NLS-1$;	
	private String markupPolicyFile = "";//$NON-NLS-1$;	
	/**
	 * @return the c3dDebugFlag
	 */
	public String getC3dDebugFlag() {
		return c3dDebugFlag;
	}
	/**
	 * @param debugFlag the c3dDebugFlag to set
	 */
	public void setC3dDebugFlag(String debugFlag) {
		c3dDebugFlag = debugFlag;
	}
	/**
	 * @return the c3dViewableType
	 */
	public String getC3dViewableType() {
		return c3dViewableType;
	}
	/**
	 * @param viewableType the c3dViewableType to set
	 */
	public void setC3dViewableType(String viewableType) {
		c3dViewableType = viewableType;
	}
	/**
	 * @return the c3dViewableRelationShip
	 */
	public String getC3dViewableRelationShip() {
		return c3dViewableRelationShip;
	}
	/**
	 * @param viewableRelationShip the c3dViewableRelationShip to set
	 */
	public void setC3dViewableRelationShip(String viewableRelationShip) {
		c3dViewableRelationShip = viewableRelationShip;
	}
	/**
	 * @return the c3dViewablePolicy
	 */
	public String getC3dViewablePolicy() {
		return c3dViewablePolicy;
	}
	/**
	 * @param viewablePolicy the c3dViewablePolicy to set
	 */
	public void setC3dViewablePolicy(String viewablePolicy) {
		c3dViewablePolicy = viewablePolicy;
	}
	/**
	 * @return the c3dXrefViewApplied
	 */
	public String getC3dXrefViewApplied() {
		return c3dXrefViewApplied;
	}
	/**
	 * @param xrefViewApplied the c3dXrefViewApplied to set
	 */
	public void setC3dXrefViewApplied(String xrefViewApplied) {
		c3dXrefViewApplied = xrefViewApplied;
	}
	/**
	 * @return the c3dXrefMapping
	 */
	public String getC3dXrefMapping() {
		return c3dXrefMapping;
	}
	/**
	 * @param xrefMapping the c3dXrefMapping to set
	 */
	public void setC3dXrefMapping(String xrefMapping) {
		c3dXrefMapping = xrefMapping;
	}
	/**
	 * @return the c3dCenterFooter
	 */
	public String getC3dCenterFooter() {
		return c3dCenterFooter;
	}
	/**
	 * @param centerFooter the c3dCenterFooter to set
	 */
	public void setC3dCenterFooter(String centerFooter) {
		c3dCenterFooter = centerFooter;
	}
	/**
	 * @return the c3dLeftFooter
	 */
	public String getC3dLeftFooter() {
		return c3dLeftFooter;
	}
	/**
	 * @param leftFooter the c3dLeftFooter to set
	 */
	public void setC3dLeftFooter(String leftFooter) {
		c3dLeftFooter = leftFooter;
	}
	/**
	 * @return the c3dCenterHeader
	 */
	public String getC3dCenterHeader() {
		return c3dCenterHeader;
	}
	/**
	 * @param centerHeader the c3dCenterHeader to set
	 */
	public void setC3dCenterHeader(String centerHeader) {
		c3dCenterHeader = centerHeader;
	}
	/**
	 * @return the c3dLeftHeader
	 */
	public String getC3dLeftHeader() {
		return c3dLeftHeader;
	}
	/**
	 * @param leftHeader the c3dLeftHeader to set
	 */
	public void setC3dLeftHeader(String leftHeader) {
		c3dLeftHeader = leftHeader;
	}
	/**
	 * @return the c3dRightFooter
	 */
	public String getC3dRightFooter() {
		return c3dRightFooter;
	}
	/**
	 * @param rightFooter the c3dRightFooter to set
	 */
	public void setC3dRightFooter(String rightFooter) {
		c3dRightFooter = rightFooter;
	}
	/**
	 * @return the c3dRightHeader
	 */
	public String getC3dRightHeader() {
		return c3dRightHeader;
	}
	/**
	 * @param rightHeader the c3dRightHeader to set
	 */
	public void setC3dRightHeader(String rightHeader) {
		c3dRightHeader = rightHeader;
	}
	/**
	 * @return the c3dWaterMark
	 */
	public String getC3dWaterMark() {
		return c3dWaterMark;
	}
	/**
	 * @param waterMark the c3dWaterMark to set
	 */
	public void setC3dWaterMark(String waterMark) {
		c3dWaterMark = waterMark;
	}
	/**
	 * @return the markupPolicyFile
	 */
	public String getMarkupPolicyFile() {
		return markupPolicyFile;
	}
	/**
	 * @param markupPolicyFile the markupPolicyFile to set
	 */
	public void setMarkupPolicyFile(String markupPolicyFile) {
		this.markupPolicyFile = markupPolicyFile;
	}
	
}
