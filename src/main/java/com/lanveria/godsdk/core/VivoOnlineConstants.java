/*
 * Holds the manifest keys and shared settings for the vivo plugin: APP_ID_KEY and DEBUG_KEY name
 * the meta-data entries, and the mutable VIVO_APPID and VIVO_DEBUG are filled from them at startup
 * by VivoOnlineApplication or VivoOnlineApplicationPlugin.
 */
package com.lanveria.godsdk.core;

class VivoOnlineConstants {
	public static final int kTrue = 1;
	public static final int kFalse = 0;
	public static final int kNone = -1;

	public static final String APP_ID_KEY = "vivoUnionAppId";
	public static final String DEBUG_KEY = "VIVO_DEBUG";
	/**
	 * Starts empty, so a skipped or failed meta-data read leaves it empty and the init code logs
	 * the empty-id error.
	 */
	public static  String VIVO_APPID ="";
	/**
	 * Stays false unless meta-data sets it, and it gates the debug log during init.
	 */
	public static boolean VIVO_DEBUG =false;
	public static final String PMODE_THIRD = "889";
	public static String VIVO_CP_ID = "YOUR_VIVO_CP_ID";

	public static final int EXCEPTION_CODE = -1;
	public static final String VERSION = "version";
	public static final String CP_ID_PARAM = "cpId";
	public static final String CP_ORDER_NUMBER = "cpOrderNumber";
	public static final String ORDER_NUMBER = "orderNumber";
	public static final String ORDER_AMOUNT = "orderAmount";

	public static String VIVO_ONLINE_APPID = "YOUR_VIVO_ONLINE_APPID";
	public static String VIVO_ONLINE_DEBUG = "false";

	/**
	 * Result codes: zero for success and a distinct negative value for each failure kind.
	 */
	public interface PayStatus
	{
		public static final int RESULT_CODE_SUCCESS = 0;
		public static final int RESULT_CODE_CANCEL = -1;
		public static final int RESULT_CODE_OTHER = -2;
		public static final int RESULT_CODE_PARAMS_ERROR = -3;
		public static final int RESULT_CODE_TIMEOUT = -4;
		public static final int RESULT_CODE_NOT_COMPLETED = -5;
		public static final int RESULT_CODE_INIT_FAILED = -6;
	}
}
