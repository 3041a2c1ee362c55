/*
 * Holds string keys and integer codes shared across the app, so every place that stores, passes or
 * reads a value, or matches a request or notification, uses the same name or number. Only the
 * string values matter at runtime: renaming a constant is harmless, but changing a string stops
 * reads from finding anything saved under the old one.
 */
package dallavan.com.videoplayer.util;

public class AppKeys {

    public static final String START_ALARM_MUSIC_KEY = "START_ALARM_MUSIC";
    public static final String TIME_SETTING_ALARM_MUSIC_KEY = "TIME_SETTING_ALARM_MUSIC";
    public static final String SONG_PATH_PLAY_KEY = "KEY_PATH_SONG_PLAY";
    public static final String PLAY_LIST_MORE_KEY = "KEY_PUT_PLAY_LIST_MORE";
    public static final String ALBUM_MORE_KEY = "KEY_ALBUM_MORE";
    /**
     * FAVORITES_LIST_PREF and FAVORITE_LIST hold different strings, so they name two separate
     * entries rather than one.
     */
    public static final String FAVORITES_LIST_PREF = "PREF_LIST_FAVORITES";
    public static final String HISTORY_LIST_PREF = "PREF_LIST_HISTORY";
    public static final String SONG_PLAYING_LIST_PREF = "PREF_LIST_SONG_PLAYING";
    public static final String RELOAD_MUSIC_KEY = "KEY_RELOAD_MUSIC";
    public static final String SHUFFLE_MUSIC_KEY = "KEY_SHUFFLE_MUSIC";
    public static final String ARTIST_MORE_KEY = "KEY_ARTIST_MORE";
    public static final String SONG_HISTORY_COUNT_SETTING = "SETTING_NUMBER_SONG_HISTORY";
    /**
     * 1190, 1213 and 123 differ from each other and from PermissionHelper's 10, 15 and 1000, so a
     * handler receiving any of these codes can tell which request it answers.
     */
    public static final int SONG_REQUEST_CODE_1 = 1190;
    public static final int RINGTONE_EDIT_REQUEST_CODE = 1213;

    public static final String CHECK_PLAY_VIDEO_OR_MUSIC_KEY = "CHECK_PLAY_VIDEO_OR_MUSIC";
    /**
     * The key text differs from the constant's name; code reading this value must use the
     * constant, since the literal spelling is what any saved data was stored under.
     */
    public static final String TIME_START_ALARM_MUSIC_KEY = "TIME_START_ALRAM_MUSIC";
    public static final String SET_CONTENT_DIALOG_PERMISSION_KEY = "KEY_SET_CONTENT_DIALOG_PERMISS";
    public static final String LOGIN_COUNT_KEY = "KEY_COUNT_LOGIN";

    public static final String SORT_BY_KEY = "KEY_SORT_BY";

    public static final String PREF_URI = "PREFERENCE_URI";
    public static final String FAVORITE_LIST = "LIST_FAVORITE";
    public static final String VIDEO_HISTORY_LIST = "LIST_VIDEO_HISTORY";
    public static final String VIDEO_HISTORY_PATH = "VIDEO_HISTORY_PLAYING_PATH";
    public static final String VIDEO_HISTORY_POSITION = "VIDEO_HISTORY_PLAYING_CURRENT";
    //Video Playing
    public static final String IS_VIDEO_PLAYING = "CHECK_VIDEO_PLAYING";

    /**
     * Android replaces a posted notification that reuses an ID, so these two distinct IDs let two
     * notifications be shown at once.
     */
    public static final int NOTIFY_ID_PRIMARY = 11111;
    public static final int NOTIFY_ID_SECONDARY = 11112;

    public static final String VIDEO_TITLE_EXTRA = "video_title";
    public static final String VIDEO_PATH_EXTRA = "video_path";
    public static final String VIDEO_LIST_PLAY_KEY = "VIDEO_LIST_PLAY";
    public static final String VIDEO_POSITION_KEY = "VIDEO_POSITION";
    public static final String START_ALARM_KEY = "START_ALARM";
    public static final String TIME_SETTING_ALARM_KEY = "TIME_SETTING_ALARM";
    public static final String TIME_START_VIDEO_KEY = "TIME_START_ALRAM_VIDEO";
    public static final String THEME_COLOR_KEY = "THEME_COLOR";
    public static final String BRIGHTNESS_KEY = "BRIGHTNESS_DEFAULT";
    public static final String VIDEO_VIEW_URI_KEY = "KEY_URI_VIDEO_VIEW";
    public static final String NEW_VIDEO_LIST = "LIST_VIDEO_NEW";
    public static final int REQUEST_CODE_TREE_ACCESS = 123;

    public static final String SHOW_TUTORIAL_KEY = "CHECK_SHOW_TUTORIAL";
    public static final String LIST_KEY = "KEY_LIST";
    public static final String DETAIL_EXTRA_KEY = "KEY_PUT_DETAIL";
    public static final String SONG_MORE_EXTRA = "KEY_PUT_SONG_MORE";
    public static final String SONG_PLAYING_ID = "ID_SONG_PLAYING";
    public static final String IS_SONG_PLAYING = "CHECK_SONG_PLAYING";
}
