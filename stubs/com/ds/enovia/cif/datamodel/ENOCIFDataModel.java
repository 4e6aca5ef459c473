/*
 * Stand-in (stubs/) for the integration framework's base of data models: ENOCIFBusObject and the
 * project's ENOVIFViewDocument extend it.
 */
package com.ds.enovia.cif.datamodel;

public abstract class ENOCIFDataModel {
}
