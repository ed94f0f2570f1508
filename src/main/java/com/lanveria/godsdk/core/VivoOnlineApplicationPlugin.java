/*
 * Performs the same meta-data read and VivoUnionSDK init as VivoOnlineApplication, but as a helper
 * object that a host Application forwards its onCreate to, instead of a subclass. onCreate must
 * come first, since it stores the Application that registVivoApp, getCurrentProcessName and
 * isMainProcess all dereference. Init runs only in the main process, and exceptions inside the
 * read-and-init block are logged, not thrown.
 */
package com.lanveria.godsdk.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoOnlineApplicationPlugin {
    private Application application;
    private Context ctx =null;

    /**
     * application is assigned before registVivoApp, which needs it; calling isMainProcess before
     * onCreate would throw NullPointerException.
     */
    public void onCreate(Application app) {
        this.application = app;
        Log.d("GodSDK", "VivoOnlineApplicationPlugin onCreate...");
        registVivoApp();
    }

    public void attachBaseContext(Context context) {
        ctx = context;
    }

    /**
     * 主进程中从 meta-data 读取 vivo appid 与调试开关
     */
    private void registVivoApp() {
        if (isMainProcess()) {
            ApplicationInfo appInfo;
            try {
                appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                // Same conversion as in VivoOnlineApplication: an Integer, String, Long or Float
                // becomes the string VIVO_APPID, and any other type leaves it unchanged.
                Object vivoUnionAppId = appInfo.metaData.get(VivoOnlineConstants.APP_ID_KEY);

                if (vivoUnionAppId instanceof  Integer) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getInt(VivoOnlineConstants.APP_ID_KEY);
                } else if (vivoUnionAppId instanceof String) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getString(VivoOnlineConstants.APP_ID_KEY);
                }else if (vivoUnionAppId instanceof Long) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getLong(VivoOnlineConstants.APP_ID_KEY);
                }else if (vivoUnionAppId instanceof Float) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getFloat(VivoOnlineConstants.APP_ID_KEY);
                }
                // These are static fields shared with VivoOnlineApplication, so if both run,
                // whichever runs last sets the values.
                VivoOnlineConstants.VIVO_DEBUG= appInfo.metaData.getBoolean(VivoOnlineConstants.DEBUG_KEY);

                if (TextUtils.isEmpty(VivoOnlineConstants.VIVO_APPID)) {
                    Log.e("GodSDK", "VivoOnlineApplication onCreate appId is empty !!!");
                }

                if (VivoOnlineConstants.VIVO_DEBUG) {
                    Log.d("GodSDK", "VivoOnlineApplication registVivoApp,appid:" + VivoOnlineConstants.VIVO_APPID + " debugMode : " + (VivoOnlineConstants.VIVO_DEBUG ? "true" : "false"));
                }

                VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
                //不跳过隐私协议

                vivoConfigInfo.setPassPrivacy(false);
                // initSdk receives the stored Application rather than the base context.
                VivoUnionSDK.initSdk(application, VivoOnlineConstants.VIVO_APPID, VivoOnlineConstants.VIVO_DEBUG, vivoConfigInfo);
            } catch (Exception e) {
                Log.e("GodSDK", "VivoOnlineApplicationPlugin onCreate : Exception error = " + e);
            }
        }
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) application.getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        // If no running process has this pid, the name stays "" and init is skipped.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 判断是否为主进程
     *
     * @return 是否为主进程
     */
    public boolean isMainProcess() {
        // Main process means the process name equals the package name, so processes started under
        // a separate process name fail this check.
        return application.getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }
}
