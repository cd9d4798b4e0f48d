package air.com.fgl.charstudio.christmassweeper2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.fgl.charstudio.christmassweeper2playades";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playades";
  public static final int VERSION_CODE = 1000101;
  public static final String VERSION_NAME = "1.1.01";
}
