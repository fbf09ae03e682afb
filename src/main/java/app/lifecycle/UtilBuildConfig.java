/*
 * Build-time constants for the util library: its package name, a release build type with debugging
 * off, and version values.
 */
package app.lifecycle;

public final class UtilBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "io.renbeza.common.util";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE_MAJOR = 0;
  public static final int VERSION_CODE_MINOR = 153;
  public static final String VERSION_NAME = "0";
}
