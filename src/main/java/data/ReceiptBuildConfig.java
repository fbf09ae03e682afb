/*
 * Build-time constants for the receipt library: its package name, a release build type, debugging
 * off, and a version name.
 */
package data;

public final class ReceiptBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "io.renbeza.common.receipt";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.28.0";
}
