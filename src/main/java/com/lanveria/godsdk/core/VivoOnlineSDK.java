/*
 * Plugin entry for the vivo online channel. The constructor creates one account plugin and one IAP
 * plugin, and getPluginByType hands out those same instances. initSDK copies channel settings into
 * VivoOnlineConstants (in the main process only), registers the account callback and the
 * missed-order handler, then reports success directly to the listener. quit opens vivo's exit
 * dialog. Confirming reports 200, then kills background processes and, when running in the main UI
 * process, the current process. Cancelling reports 300. The lifecycle listener's hooks are all
 * empty.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoOnlineSDK implements SDKPluginProtocol {

	// vivo sdk相关变量
	private ActivityLifeCycleListener mActivityLifeCycleListener;
	private VivoOnlineAccountSDK mVivoOnlineAccountSDK;
	private VivoOnlineIAPSdk mVivoIAPSdk;

	public VivoOnlineSDK() {
		GodSDK.getInstance().getDebugger().i("VivoOnlineSDK constructor");
		// Every hook is empty, so Activity events forwarded to this plugin change nothing.
		this.mActivityLifeCycleListener = new ActivityLifeCycleListener() {
			@Override
			public void onCreate(Activity activity) {

			}

			@Override
			public void onStart(Activity activity) {

			}

			@Override
			public void onRestart(Activity activity) {

			}

			@Override
			public void onResume(Activity activity) {

			}

			@Override
			public void onPause(Activity activity) {

			}

			@Override
			public void onStop(Activity activity) {

			}

			@Override
			public void onDestroy(Activity activity) {

			}

			@Override
			public void onNewIntent(Activity activity, Intent intent) {

			}

			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

			}

			@Override
			public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

			}
		};
		mVivoOnlineAccountSDK = new VivoOnlineAccountSDK();
		mVivoIAPSdk = new VivoOnlineIAPSdk();
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mActivityLifeCycleListener;
	}


	@Override
	public Object getPluginByType(PluginType type) throws Exception {
		// SDK returns this object, while IAP and ACCOUNT return the instances built in the
		// constructor; any other type gives null.
		switch (type) {
			case SDK:
				return this;
			case IAP:
				return mVivoIAPSdk;
			case ACCOUNT:
				return mVivoOnlineAccountSDK;
		}
		return null;
	}

	/**
	 * vivo 注册相应的appid以及 一些相关信息
	 */
	private void registVivoApp(Activity activity, Map<String, String> params) {
		//判断是否是主进程
		if (isMainProcess(activity)) {
			// Missing keys default to "" and "false". These static values are shared with the IAP
			// plugin, whose pay reads VIVO_APPID. In a non-main process nothing is written and the
			// values stay as they were.
			VivoOnlineConstants.VIVO_APPID = params.containsKey("VIVO_ONLINE_APPID") ? params.get("VIVO_ONLINE_APPID") : "";
			VivoOnlineConstants.VIVO_ONLINE_DEBUG = params.containsKey("VIVO_DEBUG") ? params.get("VIVO_DEBUG") : "false";
			// parseBoolean is true only for "true" in any case; "1" or "yes" give false.
			boolean debug = Boolean.parseBoolean(VivoOnlineConstants.VIVO_ONLINE_DEBUG);
			VivoOnlineConstants.VIVO_CP_ID = params.containsKey("VIVO_CP_ID") ? params.get("VIVO_CP_ID") : "";
			Log.d("GodSDK", "VivoOnline registVivoApp, debugMode : " + debug);
			if (debug) {
				Log.d("GodSDK", "appid:" + VivoOnlineConstants.VIVO_APPID + " ;debug: " + VivoOnlineConstants.VIVO_ONLINE_DEBUG
						+ " ; cpId: " + VivoOnlineConstants.VIVO_CP_ID);
			}
		}
	}

	/**
	 * 获得当前 进程名称
	 */
	private String getCurrentProcessName(Activity activity) {
		// Scans the running processes for this pid and returns "" when no entry matches.
		int pid = Process.myPid();
		String processName = "";

		ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid)
				processName = appProcess.processName;
		}
		return processName;
	}

	public boolean isMainProcess(Activity activity) {
		// The main process is named after the package, so a secondary process such as "pkg:remote"
		// returns false.
		return activity.getApplicationContext().getPackageName().equals(getCurrentProcessName(activity));
	}


	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, final SDKListener listener) {
		GodSDK.getInstance().getDebugger().i("VivoOnlineSDK初始化");
		// The settings are stored before the account and missed-order registrations; success is
		// reported and true returned without checking either step.
		registVivoApp(activity, params);
		mVivoOnlineAccountSDK.registerVivoAccountCallback(activity);
		mVivoIAPSdk.registerMissOrder(activity);
		responseInitToLua(0, 0, "VivoOnlineSDK init onSuccess", listener);
		return true;
	}

	@Override
	public boolean isQuitRequired() {
		return true;
	}

	private void responseInitToLua(int mainstatus, int substatus, String msg, SDKListener sdkListener) {
		if (sdkListener != null) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMsg(msg);
			status.setMainStatus(mainstatus);
			status.setSubStatus(substatus);
			Map<String, Object> ret = new HashMap<String, Object>();
			ret.put("channel", "vivo_online");
			ret.put("loginTag", "vivo_online");
			status.setExtras(ret);
			// Only main status 0 or 100 produces a callback. This runs on the calling thread,
			// unlike responseToLua, which posts to the main thread.
			switch (mainstatus) {
				case 0:
					sdkListener.onInitSuccess(status);
					break;
				case 100:
					sdkListener.onInitFailed(status);
					break;
			}
		}
	}

	@Override
	public void quit(final Activity activity, final SDKListener listener) {
		GodSDK.getInstance().getDebugger().i("VivoOnlineSDK  quit...");
		VivoUnionSDK.exit(activity, new VivoExitCallback() {
			@Override
			public void onExitConfirm() {
				GodSDK.getInstance().getDebugger().i("VivoOnlineSDK  quit onExitConfirm...");
				// Quit confirmation is sent before the process cleanup starts.
				responseToLua(200, 200, listener);
				try {
					//退出游戏前释放后台进程
					ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.killBackgroundProcesses(activity.getPackageName());
					// Only the main UI process kills itself; other processes of the app stay alive
					// after the confirm.
					if (isUIProcess(activity)) {
						GodSDK.getInstance().getDebugger().i("VivoOnlineSDK  quit killProcess...");
						Process.killProcess(Process.myPid());
					}
				} catch (Exception e) {
					GodSDK.getInstance().getDebugger().e("VivoUnionSDK onExitConfirm exception: " + e.getMessage());
				}
			}

			@Override
			public void onExitCancel() {
				responseToLua(300, 300, listener);
			}
		});
	}

	/**
	 * 检索主进程进行判断
	 *
	 * @param context 上下文
	 * @return 当前进程是否为主进程
	 */
	public boolean isUIProcess(Activity context) {
		// Does the same check as isMainProcess but uses the Activity directly; it returns false
		// when no running entry matches this pid.
		ActivityManager am = ((ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public void responseToLua(final int mainStatus, final int subStatus, final SDKListener listener) {
		if (listener != null)
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					Map<String, Object> ret = new HashMap<String, Object>();
					ret.put("channel", "vivo_online");
					status.setExtras(ret);
					// 200 maps to onQuitSuccess and 300 to onQuitCancel; any other status builds a
					// status that is never delivered.
					switch (mainStatus) {
						case 200:
							status.setMsg("VivoOnline SDK quit confirm...");
							listener.onQuitSuccess(status);
							break;
						case 300:
							status.setMsg("VivoOnline SDK quit cancel...");
							listener.onQuitCancel(status);
							break;
					}
				}
			});
	}

	@Override
	public void release(Activity activity) {
		// Only logs; the plugins and the vivo registrations made in initSDK are not released here.
		GodSDK.getInstance().getDebugger().i("vivo online sdk release");
	}

}
