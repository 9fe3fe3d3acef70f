package tw.org.miroria.android.AudioBibledrm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.org.miroria.android.AudioBibledrm";
  public static final String BUILD_TYPE = "drmRelease";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.2.12";
}
