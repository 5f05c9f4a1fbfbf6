/*
 * Holds the shared preferences file name, plus the key and the 1000-metre default of the search
 * radius setting.
 */
package com.galbevio.icity.core;

public final class Constants {

    public static final class Setting {
        public static final String SHARED_PREFERENCES_NAME = "galbevio_settings";
        public static final String SEARCH_REGION_IN_METRE = "SEARCH_REGION_IN_METRE";
        public static final int DEFAULT_SEARCH_REGION_IN_METRE = 1000;
    }
}
