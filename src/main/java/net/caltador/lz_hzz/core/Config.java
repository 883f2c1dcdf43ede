/*
 * Holds fixed app settings: server addresses, region code, storage folder names and database name.
 * Both addresses are static finals read once when Config loads, so a lzhzz.host or lzhzz.update
 * property set after that has no effect. SERVICE_APK appends its path with no slash, so an update
 * address must end in /.
 */
package net.caltador.lz_hzz.core;

public class Config {
	public static final String APK_ID = "YOUR_APK_ID";
	/** 版本更新服务地址，可由系统属性 lzhzz.update 指定 */
	public static final String UpdateServerIP = System.getProperty("lzhzz.update", "http://updates.vendor.example:10010/htmarket/");

	/** 接口服务器地址，可由系统属性 lzhzz.host 指定 */
	public static final String HOST = System.getProperty("lzhzz.host", "https://api.river.example");
	/** 版本更新接口 */
	public static final String SERVICE_APK = UpdateServerIP+"getAppVersion!public";

	public static final String BASE_URL = HOST + "/api";
	/** 当前行政区划代码 */
	public static final String REGION_CODE = "330211000000";
	/**
	 * Yields lzhzz330211000000, the region code appended to lzhzz with no separator.
	 */
	public static final String FILE_PATH = "lzhzz" + REGION_CODE;
	/** 文件下载apk保存地址 */
	public static final String FILE_APKS = "lzhzz/apk";
	/** 日志保存地址 */
	public static final String FILE_LOG = "lzhzz/log";
	/** 缓存保存地址 */
	public static final String FILE_TEMP = "lzhzz/temp";
	public static final String FILE_ROOT = "lzhzz";
	public static final String FILE_IMAGES = "lzhzz/images";
	/** 拍照保存地址 */
	public static final String FILE_PHOTO = "lzhzz/.photo";
	/** 数据库名称 */
	public static final String DB_NAME = "lzhzz_"+"Db_"+"lzhzz";
	/** 数据库版本 */
	public static final int DB_VERSION = 1;

	/** 系统Build-version */
	public static final int N_7_0 = 24;
	public static final int O_8_0 = 26;
    
    public static final int ASSIGNED_HANDLER = 889;
}
