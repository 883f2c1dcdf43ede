/*
 * Names the SharedPreferences keys the app stores data under. Each value is the stored key string,
 * so changing a value leaves data saved under the old key unreachable. Two constants with the same
 * value would share one slot.
 */
package net.caltador.lz_hzz.core;

/**
 * 
 * @description:SharedPreferences 数据存取字段
 */
public class SpKeys {
	
	public static final String SP_NAME = "waterenv";
	public static final String IS_FIRST_RUN = "isFirstRun";
	public static final String IS_AUTO_LOGIN = "isAutoLogin";
	public static final String DELTATIME = "deltatime";
	public static final String LEVEL_TEXT = "level_text";
	public static final String POSITION = "position";
	public static final String POSITION_LEVEL = "position_level";
	public static final String INTERVAL = "interval";
	public static final String USER_ID = "user_id";
	public static final String LOGIN_NAME = "login_name";
	public static final String USER_NAME = "user_name";
	public static final String UNIQUE_ID = "unique_id";
	public static final String CUR_LOCATION = "location";
	public static final String SZ_WARN_LINE= "szWarnLine";
	/**
	 * The key itself is the string 0; it is not a default size value.
	 */
	public static final String WATER_LIST_SIZE = "0";
	public static final String VALID_XC_LENGTH = "validXcLength";
	public static final String LAST_VERSION_CODE = "last_versioncode";
    public static final String APK_FILE = "apkfile";
	/**
	 * Separate key from SEND_HZB_NAMES_AND_IDS below, so the two name lists are stored apart.
	 */
	public static final String SEND_NAMES_AND_IDS = "send_names_and_ids";
	public static final String PASSWORD = "password";
	public static final String SEND_HZB_NAMES_AND_IDS = "send_hzb_names_and_ids";
	public static final String SLOGAN = "slogan";
	public static final String SZ_LEVEL = "szlevel";
	public static final String PHONE = "phone";
	public static final String UM_DEVICETOKEN ="umDeviceToken";
    //河道列表
	public static final String RIVER_LIST = "river_list";

}
