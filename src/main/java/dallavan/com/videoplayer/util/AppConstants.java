/*
 * Gathers fixed values shared across the app: contact and color strings, an API level threshold, a
 * storage-relative folder path, and integer codes for sort orders and list types.
 */
package dallavan.com.videoplayer.util;

import android.view.Menu;

public class AppConstants {

	public static final String SUPPORT_EMAIL = "contact@videoplayer.example";
	public static final String PRIMARY_COLOR_HEX = "#222635";

	public static final int MARSHMALLOW_API_LEVEL = 23;

	public static final String CAMERA_FOLDER_PATH = "DCIM/Camera";

	/**
	 * Menu.NONE is 0 and Menu.FIRST is 1, so each code equals its number, e.g. SORT_BY_NAME is 11.
	 */
	public static final int SORT_BY_NAME = Menu.NONE + 11;
	public static final int CODE_12 = Menu.NONE + 12;
	public static final int SORT_BY_SIZE = Menu.NONE + 3333;
	public static final int CODE_2 = Menu.NONE + 2;
	public static final int CODE_1 = Menu.NONE + 1;
	public static final int CODE_0 = Menu.NONE + 0;
	/**
	 * Unlike its neighbours this field is not final, so it starts at 10 but any code may reassign
	 * it, and every reader sees the shared current value.
	 */
	public static int CURRENT_MODE_VALUE = Menu.FIRST + 9;

	public static final int CODE_13 = Menu.NONE + 13;
	public static final int LIST_TYPE_ALBUM = Menu.NONE + 1111;

	public static final int LIST_TYPE_ARTIST = Menu.NONE + 1112;

	public static final int LIST_TYPE_PLAYLIST = Menu.NONE + 1113;
	/**
	 * CODE_1_A, CODE_1_B and CODE_1 all equal 1, and CODE_0_A, CODE_0_B, CODE_0 and ASCENDING_SORT
	 * all equal 0, so comparisons cannot tell them apart.
	 */
	public static final int CODE_1_A = 1;
	public static final int CODE_0_A = 0;
	public static final int CODE_1_B = 1;
	public static final int CODE_0_B = 0;
	public static final int CODE_2_A = 2;
	public static final int CODE_3 = 3;
	public static final int ASCENDING_SORT = 0;

}
