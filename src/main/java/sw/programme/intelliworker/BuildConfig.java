package sw.programme.intelliworker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "sw.programme.intelliworker";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1071;
    public static final String VERSION_NAME = "1.0.7.1";
}
