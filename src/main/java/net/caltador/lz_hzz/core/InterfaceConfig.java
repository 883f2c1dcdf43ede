/*
 * Lists server endpoints as full URL strings, each made by appending a path to Config.BASE_URL
 * when this class loads; for example, USER_LOGIN becomes HOST followed by /api/app/LoginPhone.
 * Data paths come in three styles, /app/Name, /XC/Name and /name!app, and there are also .html
 * pages under /pad. The last entry is built from Config.HOST plus /api instead, which gives the
 * same prefix as BASE_URL.
 */
package net.caltador.lz_hzz.core;

/**
 * 
 * @description:服务器提供的接口
 */
public class InterfaceConfig {
	// 登陆
	public static final String USER_LOGIN = Config.BASE_URL + "/app/LoginPhone";

	// 获取当前巡河结束点是否在范围内
	public static final String RIVER_PATROL_INRANGE = Config.BASE_URL + "/XC/IsEndInRange";
	
	// 获取水质页面地址
	public static final String GET_DMSZ = Config.BASE_URL + "/pad/index_sz.html";
	
	/**
	 * Second page beside GET_DMSZ under /pad; like it, this is an .html address.
	 */
	public static final String GET_SYDSZ = Config.BASE_URL + "/pad/index_sydsz.html";

	// 获取一张图地址
	public static final String GET_ONEMAP = Config.BASE_URL + "/pad/index_yzt.html";

	// 获取所有河道
	public static final String GET_ALL_RIVERS = Config.BASE_URL + "/app/getAllWaterPager";
	// 获取巡河路径
	public static final String RIVER_PATROL_PATH = Config.BASE_URL + "/app/getXCPath";
	// 获取河道路径
	public static final String RIVER_PATH = Config.BASE_URL + "/app/getRiverPathForApp";

	// 巡河列表
	public static final String RIVER_PATROL_LIST = Config.BASE_URL + "/XC/getXCListForApp";

	/**
	 * Follows the /name!app style directly under /api, with no /app segment.
	 */
	public static final String GET_RWMB_FILE = Config.BASE_URL + "/getRWMBFile!app";


	/**
	 * Also in the !app style, like GET_RWMB_FILE.
	 */
	public static final String SEND_ADVICE = Config.BASE_URL + "/sendAdvice!app";

	//查询筛选条件
	public static final String GET_SEARCH_FORM= Config.BASE_URL + "/app/getXJLZFilterCondition";
	
	//上传ZLDT
	public static final String UPLOAD_ZLDT = Config.BASE_URL + "/uploadZLDT!app";
	
	//ZLDT历史记录
	public static final String GET_ZLDT_LIST = Config.BASE_URL + "/getZLDTList!app";

	//发送HZB消息
	public static final String SEND_HZB_MESSAGE = Config.BASE_URL + "/sendHzbMessage!app";

	//获取已发送的HZB消息
	public static final String GET_SEND_HZB_MESSAGE = Config.BASE_URL + "/getSendHzbMessage!app";

	// 获取收到的消息
	public static final String GET_RECIVE_MSG = Config.BASE_URL + "/getRecvMsgByUserId!app";

	// 获取发送的消息
	public static final String GET_SEND_MSG = Config.BASE_URL + "/getSendMsgByUserId!app";

	// 发送信息
	public static final String SEND_MSG = Config.BASE_URL + "/publishMessageWithTxt!app";

	// 发送设备信息
	public static final String SEND_DEVICEINFO = Config.BASE_URL + "/sendDeviceInfo!app";

	/**
	 * List call under /app; its sibling getAnnouncementInfo sits in the same group.
	 */
	public static final String GET_ANNOUNCEMENT = Config.BASE_URL + "/app/getAnnouncementList";

	/**
	 * In the same /app group as the list call above.
	 */
	public static final String GET_ANNOUNCEMENT_INFO = Config.BASE_URL + "/app/getAnnouncementInfo";
	
	//修改密码
	public static final String MODIFY_PASSWORD = Config.BASE_URL + "/app/modifypasaword";

	// 已读
	public static final String READ_ANNOUNCEMENT = Config.BASE_URL + "/app/updateTZGGUser";

	/**
	 * Under /app with path getStatisticSum; the constant name does not appear in the path.
	 */
	public static final String GET_CORNER_NUM = Config.BASE_URL + "/app/getStatisticSum";
	
	/**
	 * Also under /app, next to the statistic sum call.
	 */
	public static final String GET_PERIOD_XC_NUM_STATIC = Config.BASE_URL + "/app/getPeriodXCNumStatic";

	// YHYD文件
	public static final String YHYD_FILE = Config.BASE_URL + "/getYHYDFile!app";

	// 按河道获取YHYC
	public static final String YHYC_FILE = Config.BASE_URL + "/getYHYCByRiverID!app";

	// 政策文件
	public static final String POLICY_FILE = Config.BASE_URL + "/getPolicyFileList!app";

	// 我的河道水质信息
	public static final String MY_RIVER_SZXX = Config.BASE_URL + "/pad/modules/main/hdsz.html";

	//获取XJ河道信息
	public static final String GET_XJ_RIVER = Config.BASE_URL + "/app/getXJriver";
	
	//获取河道LZ信息
	public static final String GET_RIVER_LZ = Config.BASE_URL + "/app/getRiverLZ";
	
	//获取河道关联的SSYS
	public static final String GET_RIVER_SSYS = Config.BASE_URL + "/app/getRelateSSYS";
	
	//待处理事件
	public static final String GET_DEAL_EVENT = Config.BASE_URL + "/XC/getPendingEventList";
	
	//已处理事件
	public static final String GET_FINISH_EVENT_LIST = Config.BASE_URL + "/XC/getFinishEventList";

	/**
	 * Upload call in the /XC group, where RIVER_PATROL_PATH_UP and RIVER_RDDB_PATROL_END also sit.
	 */
	public static final String RIVER_RDDB_PATROL_REPORT = Config.BASE_URL + "/XC/uploadEventsXH";
	
	/**
	 * Uses a !XC suffix; every other suffixed path in this class ends in !app.
	 */
	public static final String RIVER_PATROL_RESULT = Config.BASE_URL + "/getXcResult!XC";
	//获取关联部门和负责人
	public static final String GET_RELATEDEP_AND_CHARGE_PERSON = Config.BASE_URL + "/app/getRelateDepAndChargePersonForApp";

	/**
	 * Path is /XC/getCheckID, in the same /XC group as the list, report and end calls.
	 */
	public static final String RIVER_PATROL_START = Config.BASE_URL + "/XC/getCheckID";

	/**
	 * The only path here that sits under an /upload segment.
	 */
	public static final String RIVER_FILE_UPLOAD_URL =  Config.BASE_URL + "/upload/appUploadFiles";

	/**
	 * Direct !app path, with no /app segment.
	 */
	public static final String GET_NEAR_POINT = Config.BASE_URL + "/getNearPoint!app";

	/**
	 * Writes to /XC/uploadPath, while RIVER_PATROL_PATH reads from /app/getXCPath.
	 */
	public static final String RIVER_PATROL_PATH_UP = Config.BASE_URL + "/XC/uploadPath";

	/**
	 * Upload half of a pair with GET_RIVER_STARTEND; both use the !app style.
	 */
	public static final String RIVER_STARTEND_UP = Config.BASE_URL + "/uploadRiverStartEndInfo!app";

	/**
	 * Query counterpart of RIVER_STARTEND_UP.
	 */
	public static final String GET_RIVER_STARTEND = Config.BASE_URL + "/queryRiverStartEndInfo!app";
	
	//获取HZB发送列表
	public static final String GET_HZB_SEND_LIST = Config.BASE_URL + "/getHzbSendList!app";

	/**
	 * Path /XC/endXC, in the same /XC group as RIVER_PATROL_START.
	 */
	public static final String RIVER_RDDB_PATROL_END = Config.BASE_URL + "/XC/endXC";
	//获取CS事件列表
	public static final String GET_CS_EVENT =  Config.BASE_URL + "/getEventCsList!app";

	/**
	 * Pairs with GET_CS_EVENT above; both use the !app style.
	 */
	public static final String READ_CS_EVENT = Config.BASE_URL + "/readCsEvent!app";

	/**
	 * Path is getSendList!app, which is distinct from getHzbSendList!app used by
	 * GET_HZB_SEND_LIST.
	 */
	public static final String GET_CONTACTS = Config.BASE_URL + "/getSendList!app";
	
	//根据水体ID获取负责信息
	public static final String GET_CHARGES = Config.BASE_URL + "/app/getChargesByWaterID";
	
	//河道详情----------------------Start
	//获取事件日志列表
	public static final String GET_EVENT_LOG = Config.BASE_URL + "/XC/getEventLogListNew";
	//获取文件目录
	public static final String GET_KHTB_FILE = Config.BASE_URL + "/app/getKhtbFileList";
	//获取页面地址
	public static final String GET_HTML_ADDRESS = Config.BASE_URL + "/app/gethtmlAddress";
	//河道详情----------------------End
	//事件详情----------------------Start：
	//事件详情
	public static final String GET_EVENT_DETAIL = Config.BASE_URL + "/app/getEventByID";
	//获取事件处理状态
	public static final String GET_EVENT_DEAL_STATE = Config.BASE_URL + "/app/getEventIngDealStatistic";
	//处理事件
	public static final String DEAL_EVENT = Config.BASE_URL + "/app/dealEvent";
	//事件详情----------------------End
	//立即处理河道事件
	public final static String DEAL_EVENT_IMMEDIATEL_OTHER = Config.HOST + "/api/app/dealEventImmediatelyOther";
}
