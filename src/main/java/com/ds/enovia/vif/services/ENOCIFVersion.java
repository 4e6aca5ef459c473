package com.ds.enovia.vif.services;

/**
 * Class used for version and date
 **/
public class ENOCIFVersion
{

	/** Version number of this build */

	public static final String SVERSIONNUMBER = "R421.HF4";

        /**
         * Display form of the version; update it together with SVERSIONNUMBER for each build.
         */
        public static final String SDISPLAYVERSIONNUMBER = "V6R2019x.HF4";
	/** Descriptor for the build */

	public static final String SBUILDDESCRIPTION = "";

	/** Date when the build was done */

	public static final String SBUILDDATE = "08 Jul 2019 04:00 PM";

}
