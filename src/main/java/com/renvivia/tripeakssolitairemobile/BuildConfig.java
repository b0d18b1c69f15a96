package com.renvivia.tripeakssolitairemobile;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvivia.tripeakssolitairemobile";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 216219;
    public static final String VERSION_NAME = "2.1.9";
}
