package com.wellevel.appengine.data;

/**
 * Must match the authority declared for the content provider in the manifest.
 */
public class WellevelContentProviderAuthority {

    /**
	 * The authority of the app's content provider
	 */
    public static final String CONTENT_AUTHORITY = "com.dorrovo.batterycharger";
}
