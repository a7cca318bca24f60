package com.talririx.org;

public final class BuildConfig {

	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.talririx.org";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 13;
	public static final String VERSION_NAME = "1.9";
	public static final String BUILD_ID = "3e6849e";
	public static final String API_BASE_URL = "https://web.app.example";
	public static final String API_HOST = "web.app.example";
	public static final boolean CERT_PINNING_ENABLED = true;

	/** SHA-256 pins for certificate pinning */
	public static final String[] CERT_PINS = new String[]{
		"sha256/s/tdAOmUzd8syaTuqfgGvFcn6DzA5Cmb+Vby1ST+U3Y=",
		"sha256/sCkq5UWXjg+7mKu9lMhhYF5bGLsy7VI/UNW3tccdR7w=",
		"sha256/eIGiasOr7F73p16M/w27pWLBXJxLBkD8eZ3qKEjdf40="
	};

	/** Notification channel prefix */
	public static final String NOTIFICATION_CHANNEL_PREFIX = "talririx";

	/** Storage prefix */
	public static final String STORAGE_PREFIX = "talririx";

	/** URI scheme */
	public static final String URI_SCHEME = "talririx";

	/** Gallery folder name */
	public static final String GALLERY_FOLDER = "Talririx";

	/** Color values */
	public static final String COLOR_LIGHT_SURFACE = "#FFFFFF";
	public static final String COLOR_DARK_SURFACE = "#1C2F4A";
	public static final String COLOR_LIGHT_SURFACE_ALT = "#EFF7FF";
	public static final String COLOR_DARK_SURFACE_ALT = "#2A4060";
	public static final String COLOR_LIGHT_SURFACE_HOVER = "#E6F2FF";
	public static final String COLOR_DARK_SURFACE_HOVER = "#3A557A";
	public static final String COLOR_LIGHT_TEXT = "#2C3E50";
	public static final String COLOR_DARK_TEXT = "#ECF0F1";
	public static final String COLOR_LIGHT_TEXT_SECONDARY = "#7F8C8D";
	public static final String COLOR_DARK_TEXT_SECONDARY = "#95A5A6";
	public static final String COLOR_LIGHT_TEXT_MUTED = "#7F8C8D";
	public static final String COLOR_DARK_TEXT_MUTED = "#95A5A6";
	public static final String COLOR_LIGHT_ACCENT = "#A8D8EA";
	public static final String COLOR_DARK_ACCENT = "#A8D8EA";
	public static final String COLOR_LIGHT_ACCENT_HOVER = "#8BC8DC";
	public static final String COLOR_DARK_ACCENT_HOVER = "#8BC8DC";
	public static final String COLOR_LIGHT_ACCENT_FOREGROUND = "#121212";
	public static final String COLOR_DARK_ACCENT_FOREGROUND = "#121212";
	public static final String COLOR_LIGHT_ACCENT_MUTED = "#BBD0E4";
	public static final String COLOR_DARK_ACCENT_MUTED = "#BBD0E4";
	public static final String COLOR_LIGHT_CHAT_BACKGROUND = "#F5FCFF";
	public static final String COLOR_DARK_CHAT_BACKGROUND = "#233455";
	public static final String COLOR_LIGHT_DANGER = "#EF4444";
	public static final String COLOR_DARK_DANGER = "#EF4444";
	public static final String COLOR_LIGHT_SUCCESS = "#22C55E";
	public static final String COLOR_DARK_SUCCESS = "#22C55E";
	public static final String COLOR_LIGHT_WARNING = "#F59E0B";
	public static final String COLOR_DARK_WARNING = "#F59E0B";
	public static final String COLOR_LIGHT_BORDER = "#E0EAF0";
	public static final String COLOR_DARK_BORDER = "#4A6B8A";
	public static final String COLOR_LIGHT_BACKGROUND = "#F8FBDD";
	public static final String COLOR_DARK_BACKGROUND = "#1A2B4F";

}
