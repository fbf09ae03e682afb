package pl.zallatia.android.wapromobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.zallatia.android.wapromobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "handlowiec";
  public static final int VERSION_CODE = 9104100;
  public static final String VERSION_NAME = "9.10.4.1";
  public static final String IpHost = "192.168.201.41";
}
