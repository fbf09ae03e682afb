package ZallaTia.Common;

/**
 * Konfiguracja kompilacji biblioteki ZallaTia.Common (czytana przez ACRA), zgodna z kompilacją
 * aplikacji (release).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "ZallaTia.Common";
    public static final String BUILD_TYPE = "release";
}
