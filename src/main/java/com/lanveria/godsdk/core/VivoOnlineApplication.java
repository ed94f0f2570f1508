/*
 * Initializes VivoUnionSDK as the application starts, reading the app id and debug flag from
 * manifest meta-data into the static fields of VivoOnlineConstants. onCreate calls registVivoApp,
 * which does this work only when the current process name equals the package name, so other
 * processes of the app skip SDK init. Exceptions during the read or the init are logged, and init
 * is then skipped.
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

public class VivoOnlineApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GodSDK", "VivoOnlineApplication onCreate...");
        registVivoApp();
    }

    /**
     * 主进程中从 meta-data 读取 vivo appid 与调试开关
     */
    private void registVivoApp() {
        if (isMainProcess()) {
            ApplicationInfo appInfo;
            try {
                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                // The id may come back as an Integer, String, Long or Float, depending on how the
                // manifest value parses, and each is turned into a string, e.g. integer 12345
                // becomes "12345"; any other type leaves VIVO_APPID unchanged. With no meta-data
                // at all, metaData is null and control lands in the catch.
                Object vivoUnionAppId = appInfo.metaData.get(VivoOnlineConstants.APP_ID_KEY);

                if (vivoUnionAppId instanceof Integer) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getInt(VivoOnlineConstants.APP_ID_KEY);
                } else if (vivoUnionAppId instanceof String) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getString(VivoOnlineConstants.APP_ID_KEY);
                } else if (vivoUnionAppId instanceof Long) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getLong(VivoOnlineConstants.APP_ID_KEY);
                } else if (vivoUnionAppId instanceof Float) {
                    VivoOnlineConstants.VIVO_APPID = "" + appInfo.metaData.getFloat(VivoOnlineConstants.APP_ID_KEY);
                }
                // Bundle.getBoolean yields false when the key is absent or is not a boolean.
                VivoOnlineConstants.VIVO_DEBUG = appInfo.metaData.getBoolean(VivoOnlineConstants.DEBUG_KEY);

                // An empty id is only logged; initSdk is still called with it.
                if (TextUtils.isEmpty(VivoOnlineConstants.VIVO_APPID)) {
                    Log.e("GodSDK", "VivoOnlineApplication onCreate appId is empty !!!");
                }

                if (VivoOnlineConstants.VIVO_DEBUG) {
                    Log.d("GodSDK", "VivoOnlineApplication registVivoApp,appid:" + VivoOnlineConstants.VIVO_APPID + " debugMode : " + (VivoOnlineConstants.VIVO_DEBUG ? "true" : "false"));
                }

                VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
                //不跳过隐私协议

                vivoConfigInfo.setPassPrivacy(false);
                VivoUnionSDK.initSdk(this, VivoOnlineConstants.VIVO_APPID, VivoOnlineConstants.VIVO_DEBUG, vivoConfigInfo);
            } catch (Exception e) {
                Log.e("GodSDK", "VivoOnlineApplication onCreate : Exception error = " + e);
            }
        }
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getCurrentProcessName() {
        // Scans the running processes for this pid; if none matches, the name stays "", which
        // makes isMainProcess false and skips init.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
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
        return getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }
}
