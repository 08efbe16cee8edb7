package ir.zallarex.trackpro.customer;

public final class BuildConfig {
    // A run may point these at another server with -Dtrackpro.api.base / -Dtrackpro.tiles.base.
    public static final String API_BASE_URL = System.getProperty("trackpro.api.base", "https://panel.tracking.example/api");
    public static final String TILES_BASE_URL = System.getProperty("trackpro.tiles.base", "https://panel.tracking.example/tiles");

    public static final String APPLICATION_ID = "ir.itraxx.trackpro.customer";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "0.2.5";
    public static final String APP_BRAND = "traxx";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "traxx";
}
