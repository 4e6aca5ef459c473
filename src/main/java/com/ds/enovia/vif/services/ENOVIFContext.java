/*
 * Holds the ENOVIA database context, a logger and a resource bundle as plain mutable fields behind
 * the CIF context interface. Each getter returns null until its setter is called, and nothing is
 * checked or copied.
 */
package com.ds.enovia.vif.services;

import com.ds.enovia.cif.intrf.ICIFResourceBundle;
import com.ds.enovia.cif.intrf.IENOCIFContext;
import com.ds.enovia.cif.intrf.IENOCIFLogger;

import matrix.db.Context;

public class ENOVIFContext implements IENOCIFContext {

	Context _context = null;
	IENOCIFLogger _logger = null;
	ICIFResourceBundle _resourceBundle = null;

	@Override
	public Context getENOVIAContext() {
		return _context;
	}

	@Override
	public void setENOVIAContext(Context context) {
		_context = context;
	}

	public Context get_context() {
		return _context;
	}

	/**
	 * This writes the same field as setENOVIAContext, so either setter replaces what the other
	 * stored.
	 */
	@Override
	public void setContext(Context context) {
		_context = context;
	}

	@Override
	public IENOCIFLogger getLogger() {
		return _logger;
	}

	@Override
	public void setLogger(IENOCIFLogger logger) {
		_logger = logger;
	}

	@Override
	public void setResourceBundle(ICIFResourceBundle bundle) {
		_resourceBundle = bundle;
	}

	@Override
	public ICIFResourceBundle getResourceBundle() {
		return _resourceBundle;
	}

}
